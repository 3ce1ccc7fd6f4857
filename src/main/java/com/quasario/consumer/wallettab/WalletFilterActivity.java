/*
 * Lets the user pick a sort order for another screen's list, or, when opened from browse, switch
 * to a filter panel. onCreate reads the "filtercomefrom" extra to set filtertype and filterpage,
 * then calls one of three show methods that choose which panels and radio rows are visible. On
 * wallet paths the radio group is first pre-checked from the shared static
 * CommonUtil.SelectedWallet_SortBy. Pressing Apply turns the checked button back into a sort
 * label, stores it in that static and in shared preferences, raises the wallet refresh flags,
 * reloads data and closes the activity.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;

public class WalletFilterActivity extends AppCompatActivity {
	private Context context;

	// header
	private TextView mTxtActivityTitle;

	// layout control
	private ImageView mImgSort;
	private ImageView mImgFilter;
	private ImageView mImgArrow2;	//filter

	private LinearLayout mLayoutSortBy;
	private TextView mLabelSortBy;
	private RadioGroup mTxtSortBy;	//radio button
	private ImageView mImgArrow1;	//arrow
	private RadioButton mRadioSortByNearest;
	private RadioButton mRadioSortByNewest;
	private RadioButton mRadioSortByExpiring;
	private RadioButton mRadioSortByPriceLowestHighest;
	private RadioButton mRadioSortByPriceHighestLowest;
	private RadioButton mRadioSortByBrandAZ;
	private RadioButton mRadioSortByBrandZA;
	private View mViewSortByNearest;
	private View mViewSortByNewest;
	private View mViewSortByExpiring;
	private View mViewSortByPriceLowestHighest;
	private View mViewSortByPriceHighestLowest;
	private View mViewSortByBrandAZ;
	private View mViewSortByBrandZA;

	private LinearLayout mLayoutFilterBy;
	private TextView mLabelFilterBy;
	private RadioGroup mTxtFilterBy;
	private RadioButton mRadioFilterByAll;

	private LinearLayout mLayoutContent;

	private Button mButtonCancel;
	private Button mButtonApply;

	//variable
	private String previouspage;
	/**
	 * Both stay 0 when the activity starts with no extras, so neither panel is shown and Apply
	 * does nothing.
	 */
	private int filtertype; //filtertype 1 = Sort by, 2 = Filter by
	private int filterpage; //filterpage 1 = browse, 2 = wallet

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_filter);

		context = getApplicationContext();

		generateActionToolbar();
		initializeLayout();

		Intent intent = getIntent();

		// Without extras nothing below runs: both panels stay hidden from initializeLayout and the
		// title stays empty.
		if (intent != null && getIntent().getExtras() != null) {
			previouspage = intent.getStringExtra("filtercomefrom");
			if (previouspage != null) {
				if (previouspage.equalsIgnoreCase("BrowseFragmentSort")) {
					filtertype = 1;
					filterpage = 1;
					mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_browse));
					showAsSortBy();
				} else if (previouspage.equalsIgnoreCase("BrowseFragmentFilter")) {
					filtertype = 2;
					filterpage = 1;
					showAsFilterBy();
					mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_browse));
				} else if (previouspage.equalsIgnoreCase("WalletFragmentSort")) {
					filtertype = 1;
					filterpage = 2;
					setSelectedSortForRadioGroup();
					showAsSortByWallet();
					mTxtActivityTitle.setText(getString(R.string.consumer_tab_title_wallet));
				} else {
					filtertype = 1;
					filterpage = 2;
					setSelectedSortForRadioGroup();
					showAsSortBy();
				}
			} else {
				// A missing extra is handled the same way as an unknown value.
				filtertype = 1;
				filterpage = 2;
				setSelectedSortForRadioGroup();
				showAsSortBy();
			}
		}
	}

	//region Toolbar

	private void generateActionToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");

		mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
		mTxtActivityTitle.setText("");

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up arrow closes without saving; the result of super is still returned.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	//endregion

	//region Layout

	private void initializeLayout() {
		mImgSort = (ImageView) findViewById(R.id.imgSort);
		mImgFilter = (ImageView) findViewById(R.id.imgFilter);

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

		// Both panels start hidden; one of the show methods called from onCreate makes one of them
		// visible.
		mLayoutSortBy.setVisibility(View.GONE);

		mLayoutFilterBy = (LinearLayout) findViewById(R.id.layoutFilterBy);
		mLabelFilterBy = (TextView) findViewById(R.id.labelFilterBy);
		mTxtFilterBy = (RadioGroup) findViewById(R.id.txtFilterBy);
		mRadioFilterByAll = (RadioButton) findViewById(R.id.radioFilterByAll);

		mLayoutFilterBy.setVisibility(View.GONE);

		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mButtonApply = (Button) findViewById(R.id.buttonApply);

		//action
		mButtonCancel.setOnClickListener(v -> {
			finish();
		});

		mButtonApply.setOnClickListener(v -> {
			applyFilter();
		});

		// Switching between the sort and filter panels works only on browse (filterpage 1); on
		// wallet paths these icons do nothing.
		mImgSort.setOnClickListener(v -> {
			if (filterpage == 1) {
				showAsSortBy();
			}
		});

		mImgFilter.setOnClickListener(v -> {
			if (filterpage == 1) {
				showAsFilterBy();
			}
		});
	}

	private void applyFilter() {
		// Only the wallet sort path stores a choice and closes; on browse paths Apply leaves the
		// screen open with nothing saved.
		if (filtertype == 1 && filterpage == 2) {
			getSelectedSortFromRadioGroup();
		}
	}

	private void getSelectedSortFromRadioGroup(){
		String selectedSort;
		// getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
		// final else.
		int radioButtonID = mTxtSortBy.getCheckedRadioButtonId();
		if(radioButtonID==(R.id.radioSortByNearest)){
			selectedSort="Nearest";
		}else if(radioButtonID==(R.id.radioSortByNewest)){
			selectedSort="Newest";
		}else if(radioButtonID==(R.id.radioSortByExpiring)){
			selectedSort="Expiring";
		}else if(radioButtonID==(R.id.radioSortByBrandAZ)){
			selectedSort="Brand A-Z";
		}else if(radioButtonID==(R.id.radioSortByBrandZA)){
			selectedSort="Brand Z-A";
		}else{
			selectedSort="Newest";
		}
		// The static is set before the preference write and the refresh flags, so it already holds
		// the new label when WalletFragment.refreshWallet copies it into its sort label on resume.
		CommonUtil.SelectedWallet_SortBy=selectedSort;
		// The choice goes into a private preferences file; apply writes in the background and
		// reports no failure.
		SharedPreferences sharedPref = context.getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("SelectedWallet_SortBy", CommonUtil.SelectedWallet_SortBy);
		editor.apply();
		// These flags tell WalletFragment.refreshWallet to refresh the card and voucher pages when
		// it resumes after finish.
		CommonUtil.REFRESHWALLETCARD=true;
		CommonUtil.REFRESHWALLETVOUCHER=true;
		CommonUtil.getDataFromDB();
		finish();
	}

	private void setSelectedSortForRadioGroup(){
		// Checks the button whose label equals the stored value, ignoring case, as the reverse of
		// getSelectedSortFromRadioGroup; a value matching none of the five labels checks no button
		// here.
		if(CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Nearest")){
			mRadioSortByNearest.setChecked(true);
		}else if(CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Newest")){
			mRadioSortByNewest.setChecked(true);
		}
		if(CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Expiring")){
			mRadioSortByExpiring.setChecked(true);
		}else if(CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z")){
			mRadioSortByBrandAZ.setChecked(true);
		}else if(CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A")){
			mRadioSortByBrandZA.setChecked(true);
		}
	}

	private void showAsSortBy() {
		mImgSort.setActivated(true);
		mImgFilter.setActivated(false);

		mLayoutSortBy.setVisibility(View.VISIBLE);
		mLayoutFilterBy.setVisibility(View.GONE);

		// Expiring and its view are hidden on both browse panels; showAsSortByWallet does not
		// touch them, so on the wallet path they keep the layout's own visibility.
		mRadioSortByExpiring.setVisibility(View.GONE);
		mViewSortByExpiring.setVisibility(View.GONE);
	}

	/**
	 * This is the wallet variant: it hides both price rows and the filter icon, its arrow and its
	 * panel, so the user can only sort.
	 */
	private void showAsSortByWallet() {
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

	private void showAsFilterBy() {
		mImgSort.setActivated(false);
		mImgFilter.setActivated(true);

		mLayoutSortBy.setVisibility(View.GONE);
		mLayoutFilterBy.setVisibility(View.VISIBLE);

		mRadioSortByExpiring.setVisibility(View.GONE);
		mViewSortByExpiring.setVisibility(View.GONE);
	}

	//endregion
}
