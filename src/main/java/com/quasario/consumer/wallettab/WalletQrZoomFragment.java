/*
 * Shows an enlarged QR code for the program held in CommonUtil.SELECTEDPROGRAM, together with its
 * title, expiry text and redemption instructions. onCreateView binds the views and starts a
 * QrGenerationTask for the selected program. The task's success callback encodes the returned data
 * into a bitmap. loadData then fills the text fields and picks the voucher or non-voucher layout
 * by program type. Taps on the zoom image go to the parent fragment when it implements
 * QrZoomListener, which onAttach records.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.maintools.QRCodeEncoder;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.Program;

import timber.log.Timber;

public class WalletQrZoomFragment extends Fragment {

    private TextView mTxtProgramName, mTxtExpiry, mTxtSerialNo, mLabelDescScanReceipt;
    private ImageView mImgQRImageSmall, mImgZoomIn;
    private Button mButtonManualRedemption;

    private static final int SHARE_BARCODE_DIMENSION = 300;
    private ImageView mImgRefresh;

    /**
     * Set in onAttach only when the parent fragment implements QrZoomListener; otherwise it stays
     * null and a tap on the zoom image does nothing.
     */
    private QrZoomListener qrZoomListener;

    public static WalletQrZoomFragment newInstance() {
        WalletQrZoomFragment fragment = new WalletQrZoomFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof QrZoomListener) {
            qrZoomListener = (QrZoomListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qr_zoom, container, false);

        initViews(view);
        // Started before loadData: the text fields are filled right away, while the image is set
        // later from the task's success callback.
        generateQRImage();

        if (CommonUtil.SELECTEDPROGRAM != null)
            loadData(CommonUtil.SELECTEDPROGRAM);

        mImgZoomIn.setOnClickListener(view1 -> {
            if (qrZoomListener != null)
                qrZoomListener.onClickZoomOut();
        });

        return view;
    }

    private void initViews(View rootView) {

        mTxtProgramName = (TextView) rootView.findViewById(R.id.txtProgramName);
        mTxtExpiry = (TextView) rootView.findViewById(R.id.txtExpire);
        mTxtSerialNo = (TextView) rootView.findViewById(R.id.txtSerialNo);
        mLabelDescScanReceipt = (TextView) rootView.findViewById(R.id.labelDescScanReceiptZoomed);
        mImgQRImageSmall = (ImageView) rootView.findViewById(R.id.imgQRImage);
        mImgZoomIn = (ImageView) rootView.findViewById(R.id.imgZoomOut);
        mImgRefresh = (ImageView) rootView.findViewById(R.id.imgRefreshZoomed);
        mButtonManualRedemption = (Button) rootView.findViewById(R.id.buttonManualRedemptionZoomed);
    }

    private void loadData(Program program) {

        mTxtProgramName.setText(program.getProgramTitle());
        // Expiry text is set only when the date is non-empty, otherwise the layout's own text
        // stays. A date whose last four characters are 2099 shows the lifetime string inside
        // expiry_message instead of the date itself.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {

            if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4).equalsIgnoreCase("2099")) {
                mTxtExpiry.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
            } else {
                mTxtExpiry.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
            }
        }

        // Program type 3 is a voucher
        if (program.getProgramType() == 3) {
            applyForVoucher(program);
        } else {
            applyForNonVoucher(program);
        }
    }

    private void applyForVoucher(Program program) {
        mButtonManualRedemption.setVisibility(View.VISIBLE);
        mLabelDescScanReceipt.setText("Scan code to redeem this voucher");
        mTxtSerialNo.setVisibility(View.VISIBLE);
        mTxtSerialNo.setText(String.format("No. %s", program.getSerialNumber()));
    }

    /**
     * Hides both the manual redemption button and the serial number; the instruction text depends
     * on whether the type is 1 or any other non-voucher value.
     */
    private void applyForNonVoucher(Program program) {

        mButtonManualRedemption.setVisibility(View.GONE);

        // Program type 1 is a rewards program
        if (program.getProgramType() == 1) {
            mLabelDescScanReceipt.setText("Scan your code on merchants' device to receive your rewards for your purchase");
        } else {
            mLabelDescScanReceipt.setText("Scan code on merchant device to get rewards");
        }
        mTxtSerialNo.setVisibility(View.GONE);
    }

    private void generateQRImage() {

        new QrGenerationTask(new QrGenerationTask.Callback() {
            @Override
            public void onSuccess(Intent data) {
                try {
                    // The encoder reads the QR contents from the Intent the task delivers, and the
                    // bitmap is drawn square, 300 by 300 from SHARE_BARCODE_DIMENSION, with
                    // Color.GRAY as the colour argument.
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getActivity(), data);
                    String qrData = qrCodeEncoder.getContents();

                    // Use the barcode encoder to generate a barcode.
                    int size = SHARE_BARCODE_DIMENSION;
                    Bitmap image = QRCodeEncoder.CreateQRImageBitmap(qrData, BarcodeFormat.QR_CODE, size, size, Color.GRAY);

                    if (image != null) {
                        mImgQRImageSmall.setImageBitmap(image);
                    }
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            }

            @Override
            public void onError(String message) {

            }
        }).execute(CommonUtil.SELECTEDPROGRAM);
    }

    /**
     * Implemented by the parent fragment to react when the zoom image in this fragment is tapped.
     */
    public interface QrZoomListener {
        void onClickZoomOut();
    }

}
