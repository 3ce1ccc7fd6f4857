package com.quasario.consumer.add.merchant;

import android.os.Bundle;
import android.widget.TextView;

import com.quasario.consumer.ProgramTabsActivity;
import com.quasario.consumer.add.AddFragment;

/**
 * The cards and vouchers of the merchant whose QR code was scanned (extra url_merchant). The
 * merchant's name becomes the title; a program added from here closes the screen with RESULT_OK.
 */
public class MerchantActivity extends ProgramTabsActivity implements
        MerchantCardFragment.CardListener, MerchantVoucherFragment.MerchantVoucherListener {
    private TextView mTxtActivityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(AddFragment.URL_MERCHANT);
        mTxtActivityTitle = setUpTabs(MerchantCardFragment.newInstance(url), MerchantVoucherFragment.newInstance(url));
    }

    @Override
    public void setMerchantName(String merchantName) {
        mTxtActivityTitle.setText(merchantName);
    }
}
