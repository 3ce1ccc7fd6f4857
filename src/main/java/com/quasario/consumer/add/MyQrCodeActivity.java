package com.quasario.consumer.add;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quasario.consumer.R;

/**
 * Hosts My ID: the consumer's profile and personal QR code, shown at a merchant's counter. It
 * always closes with RESULT_OK, so the tab screen then fetches what the merchant recorded.
 */
public class MyQrCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        setResult(RESULT_OK);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout, MyIdFragment.newInstance())
                    .commit();
        }
    }
}
