/*
 * Runs the camera scanner and ends with the first decoded barcode, sending its text back as extra
 * extract_data with RESULT_OK. Leaving with back returns the default RESULT_CANCELED and no data.
 */
package com.quasario.consumer.add.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.quasario.consumer.R;

import java.util.List;

/**
 * Scans a merchant's QR code with the camera and returns its text in extra extract_data.
 */
public class ScanActivity extends AppCompatActivity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        barcodeView = findViewById(R.id.barcodeScanner);
        // decodeSingle stops after one result, so finish runs once and the caller gets a single
        // answer.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent data = new Intent();
                data.putExtra("extract_data", result.getText());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner's camera follows the activity's foreground time: it is started here and
        // paused in onPause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
