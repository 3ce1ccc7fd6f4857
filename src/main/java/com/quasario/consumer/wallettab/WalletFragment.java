/*
 * Hosts the wallet's card and voucher pages in a tabbed ViewPager and shows the current wallet
 * sort label next to a button that opens WalletFilterActivity. Every onResume, including the
 * return from that activity, runs refreshWallet. It reloads data and refreshes whichever pages the
 * CommonUtil flags mark. It then moves to the page the CommonUtil tab values choose and copies the
 * shared sort label again.
 */
package com.quasario.consumer.wallettab;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MyPagerAdapter;
import com.quasario.consumer.R;

import timber.log.Timber;

public class WalletFragment extends Fragment {
	private TextView mTxtSort;
	private ViewPager mViewPager;
	private LinearLayout mButtonSort;
	private MyPagerAdapter myPagerAdapter;

	public static WalletFragment newInstance() {
		WalletFragment walletfragment = new WalletFragment();
		return walletfragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

		Timber.d("on create view called");

		initializeLayout(rootView);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Timber.d("on resume called");
		refreshWallet();
	}

	/**
	 * Needs onCreateView to have run, since it uses myPagerAdapter, mViewPager and mTxtSort;
	 * getItem(0) and getItem(1) are cast to the card and voucher types because setupViewPager adds
	 * them in that order.
	 */
	public void refreshWallet() {
		CommonUtil.getDataFromDB();
		if (CommonUtil.REFRESHWALLETCARD) {
			WalletCardFragment f = (WalletCardFragment) myPagerAdapter.getItem(0);
			if(f!=null){
				f.refreshCard();
			}
		}
		if (CommonUtil.REFRESHWALLETVOUCHER) {
			WalletVoucherFragment f = (WalletVoucherFragment) myPagerAdapter.getItem(1);
			if(f!=null){
				f.refreshVoucher();
			}
		}
		// A SHOWWALLETTABMAIN of 0 defers to SHOWWALLETTAB as a page index, 1 picks cards and 2
		// picks vouchers; any other value leaves the page as it is.
		if(CommonUtil.SHOWWALLETTABMAIN==0){
			mViewPager.setCurrentItem(CommonUtil.SHOWWALLETTAB);
		}else if(CommonUtil.SHOWWALLETTABMAIN==1){
			mViewPager.setCurrentItem(0);
		}else if(CommonUtil.SHOWWALLETTABMAIN==2){
			mViewPager.setCurrentItem(1);
		}
		mTxtSort.setText(CommonUtil.SelectedWallet_SortBy);
	}

	private void initializeLayout(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.container_wallet);
		setupViewPager(mViewPager);

		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs_wallet);
		tabLayout.setupWithViewPager(mViewPager);

		mButtonSort = (LinearLayout) view.findViewById(R.id.buttonSort);
		mTxtSort = (TextView) view.findViewById(R.id.txtSort);
		mTxtSort.setText(CommonUtil.SelectedWallet_SortBy);

		//action
		mButtonSort.setOnClickListener(v -> {
			navigateToBrowseFilter("Sort");
		});
	}

	private void setupViewPager(ViewPager viewPager) {
		myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		myPagerAdapter.add(WalletCardFragment.newInstance(), getString(R.string.cards_caps));
		myPagerAdapter.add(WalletVoucherFragment.newInstance(), getString(R.string.vouchers_caps));

		viewPager.setAdapter(myPagerAdapter);
		viewPager.setCurrentItem(0);
	}

	private void navigateToBrowseFilter(String filtertype) {
		Intent intent_filter = new Intent(getActivity(), WalletFilterActivity.class);
		// With "Sort" this sends "WalletFragmentSort", the value WalletFilterActivity matches to
		// show its wallet sort panel with the stored choice checked.
		intent_filter.putExtra("filtercomefrom", "WalletFragment" + filtertype);
		startActivity(intent_filter);
	}
}
