package com.quasario.consumer.add.search;

import android.os.Bundle;

import com.quasario.consumer.ProgramTabsActivity;
import com.quasario.consumer.R;

/**
 * Search results for the keyword in extra extra_key_word: the matching cards and vouchers. A
 * program added from here closes the screen with RESULT_OK.
 */
public class SearchActivity extends ProgramTabsActivity implements
        BrowseCardFragment.BrowseCardListener, BrowseVoucherFragment.BrowseVoucherListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getIntent().getStringExtra("extra_key_word");
        setUpTabs(BrowseCardFragment.newInstance(keyword), BrowseVoucherFragment.newInstance(keyword))
                .setText(getString(R.string.search_title, keyword));
    }

    @Override
    public void setMerchantName(String merchantName) {
    }
}
