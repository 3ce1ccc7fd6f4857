/*
 * Hosts a two-tab pager of card and voucher program lists, plus two overlays for no internet and
 * no location that start hidden. onCreateView inflates the layout, and initializeLayout wires the
 * pager through the inner BrowseTabPagerAdapter and binds the overlays. The overlay layouts and
 * the host activity are kept in static fields, so code that holds no instance can call
 * showNoInternetConnection. onDestroyView clears those statics only if they still belong to this
 * instance's view.
 */
package com.quasario.consumer.browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.add.search.BrowseCardFragment;
import com.quasario.consumer.add.search.BrowseVoucherFragment;
import com.quasario.consumer.utilities.adapter.SmartFragmentStatePagerAdapter;

import java.util.ArrayList;

public class BrowseFragment extends Fragment {

    private BrowseCardFragment browseCardFragment;
    private BrowseVoucherFragment browseVoucherFragment;
    private Context context;
    /**
     * These are static so the static showNoInternetConnection can reach them without an instance.
     * They point at the views from the most recent onCreateView and are cleared in onDestroyView;
     * calling the static method while no view exists does nothing.
     */
    private static Activity activity;
    private View rootView;
    // Layout
    private TextView mLabelNoInternetDesc, mLabelNoLocation, mLabelNoLocationDesc;
    private Button mButtonInternetRetry, mButtonLocationOK;
    private static LinearLayout mLayoutNoInternet, mLayoutNoLocation;
    //ViewPagers
    private ViewPager mViewPager;

    public BrowseFragment() {
        //Empty constructor required
    }
    public static BrowseFragment newInstance(){
        return new BrowseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        context = rootView.getContext();
        activity = getActivity();
        initializeLayout();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check skips clearing when a later onCreateView has already replaced the
        // statics, so tearing down an older view never removes a newer view's overlays.
        if (rootView != null && mLayoutNoInternet == rootView.findViewById(R.id.layoutNoInternet)) {
            activity = null;
            mLayoutNoInternet = null;
            mLayoutNoLocation = null;
        }
    }

    private void initializeLayout() {
        // Initialize
        mBrowseTabPagerAdapter = new BrowseTabPagerAdapter(getChildFragmentManager());
        mViewPager = rootView.findViewById(R.id.container_browse);
        mViewPager.setAdapter(mBrowseTabPagerAdapter);
        // Opens on index 0, the Cards page.
        mViewPager.setCurrentItem(0);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs_browse);
        tabLayout.setupWithViewPager(mViewPager);
        // Initialize NotConnectedLayout
        mLayoutNoInternet = rootView.findViewById(R.id.layoutNoInternet);
        mLabelNoInternetDesc = rootView.findViewById(R.id.labelNoInternetDesc);
        mButtonInternetRetry = rootView.findViewById(R.id.buttonInternetRetry);
        // Retry sets both CommonUtil refresh flags, for the card page and the voucher page, and
        // hides the overlay at once.
        mButtonInternetRetry.setOnClickListener(v -> {
            //Refresh Onclick
            CommonUtil.REFRESHBROWSECARDPAGE = true;
            CommonUtil.REFRESHBROWSEVOUCHERPAGE = true;
            mButtonInternetRetry.postDelayed(
                    () -> {
                    }, 500);
            //Act
            mLayoutNoInternet.setVisibility(View.GONE);
        });
        mLayoutNoInternet.setVisibility(View.GONE);
        //init layout no location
        mLayoutNoLocation = rootView.findViewById(R.id.layoutNoLocation);
        mLabelNoLocation = rootView.findViewById(R.id.labelNoLocation);
        mLabelNoLocationDesc = rootView.findViewById(R.id.labelNoLocationDesc);
        mButtonLocationOK = rootView.findViewById(R.id.buttonLocationOK);
        // OK hides the location overlay and then calls this fragment's onResume directly.
        mButtonLocationOK.setOnClickListener(v -> {
            mLayoutNoLocation.setVisibility(View.GONE);
            onResume();
        });
        mLayoutNoLocation.setVisibility(View.GONE);
    }

    /**
     * Shows the internet overlay and hides the location one, so at most one overlay is visible.
     * Returns without effect when no view is alive.
     */
    public static void showNoInternetConnection() {
        if (mLayoutNoInternet == null || mLayoutNoLocation == null) return;
        mLayoutNoInternet.setVisibility(View.VISIBLE);
        mLayoutNoLocation.setVisibility(View.GONE);
    }


    /**
     * An instance method, yet it works on the same static overlays as showNoInternetConnection,
     * with the same null guard.
     */
    public void showNoLocationConnection() {
        if (mLayoutNoInternet == null || mLayoutNoLocation == null) return;
        mLayoutNoInternet.setVisibility(View.GONE);
        mLayoutNoLocation.setVisibility(View.VISIBLE);
    }
    /**Programlist view pager
     */
    private BrowseTabPagerAdapter mBrowseTabPagerAdapter;
    /**
     * Fixed two-page adapter: index 0 is cards and index 1 is vouchers. getCount follows the title
     * list, which the constructor fills in step with the fragment list.
     */
    public class BrowseTabPagerAdapter extends SmartFragmentStatePagerAdapter {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(); ArrayList<String> tabTitleList = new ArrayList<String>();
        BrowseTabPagerAdapter(FragmentManager fm) {
            super(fm);
            browseCardFragment = BrowseCardFragment.newInstance("");
            browseVoucherFragment = BrowseVoucherFragment.newInstance("");
            fragmentList.add(browseCardFragment);tabTitleList.add(getString(R.string.cards_caps));
            fragmentList.add(browseVoucherFragment); tabTitleList.add(getString(R.string.vouchers_caps));
        }
        @Override public Fragment getItem(int position) {return fragmentList.get(position);}
        @Override public int getCount() {return tabTitleList.size();}
        @Override public CharSequence getPageTitle(int position) {return tabTitleList.get(position);}
    }
    public void refreshProgramList() {

    }
}
