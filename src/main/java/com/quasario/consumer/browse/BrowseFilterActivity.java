/*
 * Shows a sort-or-filter options screen whose layout depends on which screen opened it, as named
 * by the "filtercomefrom" extra. onCreate binds the views through setupToolbar and
 * initializeLayout, which leave both option panels hidden. It then picks a mode and calls one of
 * the three show methods to reveal the matching panel. The filtertype and filterpage fields record
 * that mode: filtertype is 1 for sort and 2 for filter, and filterpage 1 lets the sort and filter
 * icons switch panels later.
 */
package com.quasario.consumer.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasario.consumer.R;

public class BrowseFilterActivity extends AppCompatActivity {

    // Layout
    private ImageView mImgSort, mImgFilter, mImgArrow1, mImgArrow2;
    private TextView mTxtActivityTitle, mLabelSortBy, mLabelFilterBy;
    private RadioGroup mTxtSortBy, mTxtFilterBy;
    private LinearLayout mLayoutSortBy, mLayoutFilterBy;
    private RadioButton mRadioSortByNearest, mRadioSortByNewest,
            mRadioSortByExpiring, mRadioSortByPriceLowestHighest, mRadioSortByPriceHighestLowest,
            mRadioSortByBrandAZ, mRadioSortByBrandZA, mRadioFilterByAll;
    private View mViewSortByNearest, mViewSortByNewest,
            mViewSortByExpiring, mViewSortByPriceLowestHighest, mViewSortByPriceHighestLowest,
            mViewSortByBrandAZ, mViewSortByBrandZA;
    private Button mButtonCancel, mButtonApply;
    // Values
    private int filtertype, filterpage;
    /**
     * Raw "filtercomefrom" value, compared below without regard to case.
     */
    private String previouspage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_filter);
        setupToolbar();
        initializeLayout();
        //Data
        Intent intent = getIntent();
        // Without an Intent or extras none of the show methods runs, so both panels stay hidden
        // and the title stays empty.
        if (!(intent == null || getIntent().getExtras() == null)) {
            previouspage = intent.getStringExtra("filtercomefrom");
            if (previouspage != null) {
                // Browse sort: filtertype 1 with filterpage 1, so the sort panel is shown and the
                // icons can still switch to filtering; the title becomes the browse tab name.
                if (previouspage.equalsIgnoreCase("BrowseFragmentSort")) {
                    filtertype = 1;
                    filterpage = 1;
                    mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_browse));
                    showAsSortBy();
                } else if (previouspage.equalsIgnoreCase("BrowseFragmentFilter")) {
                    // Browse filter: filtertype 2 with filterpage 1, so the user can still switch
                    // back to sorting with the sort icon.
                    filtertype = 2;
                    filterpage = 1;
                    showAsFilterBy();
                    mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_browse));
                } else if (previouspage.equalsIgnoreCase("WalletFragmentSort")) {
                    // Wallet sort uses filterpage 2, which turns off icon switching, and shows a
                    // reduced sort list under the wallet tab title.
                    filtertype = 1;
                    filterpage = 2;
                    showAsSortByWallet();
                    mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_wallet));
                } else {
                    // An unrecognised source falls back to the plain sort panel with filterpage 2.
                    // The title stays empty, as setupToolbar left it.
                    filtertype = 1;
                    filterpage = 2;
                    showAsSortBy();
                }
            } else {
                // A missing "filtercomefrom" extra is handled the same way as an unrecognised one.
                filtertype = 1;
                filterpage = 2;
                showAsSortBy();
            }
        }
    }

    /**
     * Clears both the toolbar's own title and the custom title view; onCreate sets the custom one
     * only when the source is recognised. The navigation arrow behaves like the back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Must run before the extras are read, because the show methods use the fields bound here.
     * Both panels start hidden, so nothing shows until a mode is chosen.
     */
    private void initializeLayout() {
        //Layout Initialize
        mImgSort = (ImageView) findViewById(R.id.imgSort);
        mImgFilter = (ImageView) findViewById(R.id.imgFilter);
        //Layout Sort By
        mLayoutSortBy = (LinearLayout) findViewById(R.id.layoutSortBy);
        mLabelSortBy = (TextView) findViewById(R.id.labelSortBy);
        mTxtSortBy = (RadioGroup) findViewById(R.id.txtSortBy);
        mImgArrow1 = (ImageView) findViewById(R.id.imgArrow1);
        mImgArrow2 = (ImageView) findViewById(R.id.imgArrow2);
        mRadioSortByNearest = (RadioButton) findViewById(R.id.radioSortByNearest);
        mRadioSortByNewest = (RadioButton) findViewById(R.id.radioSortByNewest);
        mRadioSortByExpiring = (RadioButton) findViewById(R.id.radioSortByExpiring);
        mRadioSortByPriceLowestHighest = (RadioButton) findViewById(R.id.radioSortByPriceLowestHighest);
        mRadioSortByPriceHighestLowest = (RadioButton) findViewById(R.id.radioSortByPriceHighestLowest);
        mRadioSortByBrandAZ = (RadioButton) findViewById(R.id.radioSortByBrandAZ);
        mRadioSortByBrandZA = (RadioButton) findViewById(R.id.radioSortByBrandZA);
        mViewSortByNearest = (View) findViewById(R.id.viewSortByNearest);
        mViewSortByNewest = (View) findViewById(R.id.viewSortByNewest);
        mViewSortByExpiring = (View) findViewById(R.id.viewSortByExpiring);
        mViewSortByPriceLowestHighest = (View) findViewById(R.id.viewSortByPriceLowestHighest);
        mViewSortByPriceHighestLowest = (View) findViewById(R.id.viewSortByPriceHighestLowest);
        mViewSortByBrandAZ = (View) findViewById(R.id.viewSortByBrandAZ);
        mViewSortByBrandZA = (View) findViewById(R.id.viewSortByBrandZA);
        mLayoutSortBy.setVisibility(View.GONE);
        //Layout Filter By
        mLayoutFilterBy = (LinearLayout) findViewById(R.id.layoutFilterBy);
        mLabelFilterBy = (TextView) findViewById(R.id.labelFilterBy);
        mTxtFilterBy = (RadioGroup) findViewById(R.id.txtFilterBy);
        mRadioFilterByAll = (RadioButton) findViewById(R.id.radioFilterByAll);
        mLayoutFilterBy.setVisibility(View.GONE);
        // Button
        mButtonCancel = (Button) findViewById(R.id.buttonCancel);
        mButtonApply = (Button) findViewById(R.id.buttonApply);
        //Set Listener Action
        mButtonCancel.setOnClickListener(v -> finish()); // Cancel Button
        mButtonApply.setOnClickListener(v -> finish()); // Apply Button
        // Icon taps switch panels only when filterpage is 1, which onCreate sets only for the two
        // browse sources. From the wallet or an unknown source the taps do nothing.
        mImgSort.setOnClickListener(v -> {
            if (filterpage == 1) {
                showAsSortBy();
            }
        }); // imgSort
        mImgFilter.setOnClickListener(v -> {
            if (filterpage == 1) {
                showAsFilterBy();
            }
        }); // imgFilter

    }

    /*
    Method Show Filter_Sort By Category
     */
    private void showAsSortBy() {
        // Marks the sort icon active, shows the sort panel, hides the filter panel, and hides the
        // expiring option together with its companion view.
        mImgSort.setActivated(true);
        mImgFilter.setActivated(false);
        mLayoutSortBy.setVisibility(View.VISIBLE);
        mLayoutFilterBy.setVisibility(View.GONE);
        mRadioSortByExpiring.setVisibility(View.GONE);
        mViewSortByExpiring.setVisibility(View.GONE);
    }

    private void showAsSortByWallet() {
        // Wallet variant: keeps nearest, newest and both brand orders, hides both price orders,
        // and removes the filter icon and second arrow so only sorting is offered. It changes
        // neither the filter icon's activated state nor the expiring option.
        mImgSort.setActivated(true);
        mLayoutSortBy.setVisibility(View.VISIBLE);
        mRadioSortByNearest.setVisibility(View.VISIBLE);
        mRadioSortByNewest.setVisibility(View.VISIBLE);
        mRadioSortByPriceLowestHighest.setVisibility(View.GONE);
        mRadioSortByPriceHighestLowest.setVisibility(View.GONE);
        mRadioSortByBrandAZ.setVisibility(View.VISIBLE);
        mRadioSortByBrandZA.setVisibility(View.VISIBLE);
        mViewSortByNearest.setVisibility(View.VISIBLE);
        mViewSortByNewest.setVisibility(View.VISIBLE);
        mViewSortByPriceLowestHighest.setVisibility(View.GONE);
        mViewSortByPriceHighestLowest.setVisibility(View.GONE);
        mViewSortByBrandAZ.setVisibility(View.VISIBLE);
        mViewSortByBrandZA.setVisibility(View.VISIBLE);
        mImgFilter.setVisibility(View.GONE);
        mImgArrow2.setVisibility(View.GONE);
        mLayoutFilterBy.setVisibility(View.GONE);
    }

    /*
    Method Show Filter_Filter By Category
     */
    private void showAsFilterBy() {
        // Mirror of showAsSortBy. The expiring option is hidden here as well, so it stays hidden
        // whichever browse panel is shown.
        mImgSort.setActivated(false);
        mImgFilter.setActivated(true);
        mLayoutSortBy.setVisibility(View.GONE);
        mLayoutFilterBy.setVisibility(View.VISIBLE);
        mRadioSortByExpiring.setVisibility(View.GONE);
        mViewSortByExpiring.setVisibility(View.GONE);
    }
}
