package com.quasario.consumer;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * A screen of two pages, cards and vouchers, under a toolbar with a back arrow. A program added
 * from either page closes the screen with RESULT_OK.
 */
public abstract class ProgramTabsActivity extends AppCompatActivity {

    /** Shows the two pages and returns the toolbar's title view. */
    protected TextView setUpTabs(Fragment cards, Fragment vouchers) {
        setContentView(R.layout.activity_tabs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerAdapter.add(cards, getString(R.string.cards_caps));
        pagerAdapter.add(vouchers, getString(R.string.vouchers_caps));
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return findViewById(R.id.txtActivityTitle);
    }

    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
