package com.quasario.consumer.add.merchant;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quasario.consumer.MyPagerAdapter;
import com.quasario.consumer.R;
import com.quasario.consumer.add.AddFragment;

/**
 * The cards and vouchers of the merchant whose QR code was scanned (extra url_merchant). The
 * merchant's name becomes the title; a program added from here closes the screen with RESULT_OK.
 */
public class MerchantActivity extends AppCompatActivity implements
        MerchantCardFragment.CardListener, MerchantVoucherFragment.MerchantVoucherListener {
    private TextView mTxtActivityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        String url = getIntent().getStringExtra(AddFragment.URL_MERCHANT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerAdapter.add(MerchantCardFragment.newInstance(url), getString(R.string.cards_caps));
        pagerAdapter.add(MerchantVoucherFragment.newInstance(url), getString(R.string.vouchers_caps));
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setMerchantName(String merchantName) {
        mTxtActivityTitle.setText(merchantName);
    }
}
