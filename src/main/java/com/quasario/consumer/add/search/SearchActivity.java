package com.quasario.consumer.add.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quasario.consumer.MyPagerAdapter;
import com.quasario.consumer.R;

/**
 * Search results for the keyword in extra extra_key_word: the matching cards and vouchers. A
 * program added from here closes the screen with RESULT_OK.
 */
public class SearchActivity extends AppCompatActivity implements
        BrowseCardFragment.BrowseCardListener, BrowseVoucherFragment.BrowseVoucherListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        String keyword = getIntent().getStringExtra("extra_key_word");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText(getString(R.string.search_title, keyword));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerAdapter.add(BrowseCardFragment.newInstance(keyword), getString(R.string.cards_caps));
        pagerAdapter.add(BrowseVoucherFragment.newInstance(keyword), getString(R.string.vouchers_caps));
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
    }
}
