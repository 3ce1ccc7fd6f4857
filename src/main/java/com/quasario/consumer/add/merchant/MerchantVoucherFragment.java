/*
 * Shows one merchant's programs in a RecyclerView, fetched page by page through MerchantTask using
 * the text after '=' in the url argument. The field pageNo is shared state: both Paginate's
 * load-more callback and refresh call getMerchantCards(pageNo), a non-empty page increments it,
 * and an empty page ends paging. Tapping an item opens the details screen for a result. Accepting
 * the quasario dialog runs QuasarioItAction behind a non-cancelable progress dialog, and accepting
 * the purchase dialog opens the cart. Success from the details screen or from QuasarioItAction
 * goes to the host activity through MerchantVoucherListener, which onAttach sets only when the
 * host implements it.
 */
package com.quasario.consumer.add.merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.add.CustomLoading;
import com.quasario.consumer.add.search.BrowseProgramDetailsActivity;
import com.quasario.consumer.browse.BrowseCartActivity;
import com.quasario.consumer.browse.BrowseProgramAdapter;
import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.decoration.LinearVerticalSpacing;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.BrowseProgram;
import com.quasario.consumer.utilities.task.MerchantTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

/**
 * Lists one merchant's programs page by page, with pull-to-refresh and endless scrolling. From
 * here the user can open a program's details, quasario it, or buy it.
 */
public class MerchantVoucherFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the url and onCreate reads it back.
     */
    private static final String KEY_BUNDLE_DATA = "key_bundle_data";
    /**
     * Request code for the details screen; onActivityResult reacts only to this code combined with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_VOUCHER = 4;

    /**
     * Made visible only when the first page comes back empty; hidden again before every request.
     */
    private LinearLayout mLayoutComingSoon;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Built in setupPagination during onCreateView and unbound in onDestroy.
     */
    private Paginate paginate;

    private MerchantVoucherListener merchantVoucherListener;

    /**
     * Next page to request, starting at 1. It goes up by one after each non-empty page and is
     * reset to 1 by an online refresh; an error or an offline attempt leaves it unchanged.
     */
    private int pageNo = 1;

    private BrowseProgramAdapter adapter;
    /**
     * Created in onCreateView and passed to the adapter; refresh clears it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<BrowseProgram> browsePrograms;
    private ProgressDialog progressDialog;

    /**
     * Merchant value passed to MerchantTask. It stays null when there are no arguments or the url
     * has no '='.
     */
    private String data = null;

    /**
     * Stores the url in the fragment arguments rather than a field, so it is read again in
     * onCreate whenever the fragment is created.
     */
    public static MerchantVoucherFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_DATA, url);

        MerchantVoucherFragment cardFragment = new MerchantVoucherFragment();
        cardFragment.setArguments(bundle);
        return cardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the listener stays null.
        if (context instanceof MerchantVoucherListener) {
            merchantVoucherListener = (MerchantVoucherListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String url = getArguments().getString(KEY_BUNDLE_DATA);
            Timber.d("Full Url: %s", url);
            data = splitUrl(url);
            Timber.d("Data: %s", data);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_card, container, false);

        mLayoutComingSoon = (LinearLayout) rootView.findViewById(R.id.layoutComingSoonCard);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutBrowseCard);
        mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainerBrowseCard);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));

        browsePrograms = new ArrayList<>();
        adapter = new BrowseProgramAdapter(getActivity(),browsePrograms);
        mRecyclerView.setAdapter(adapter);

        mLayoutComingSoon.setVisibility(View.GONE);
        // No fetch is made directly here: the first request comes from Paginate's load-more
        // callback or from a pull-to-refresh.
        setupPagination();

        mSwipeContainer.setOnRefreshListener(this::refresh);

        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                // The program's rewards id is sent under the welcome/birthday ids extra.
                gotoDetail(browseProgram.getProgramID(), browseProgram.getMerchantID(),browseProgram.getProgramRewardsID(),
                            browseProgram.getProgramType(),browseProgram.getProgramName(), browseProgram.getOriginalPrice(), browseProgram.getCurrentPrice(),
                            browseProgram.getOutletID(),browseProgram.getCurrency(),browseProgram.getProgramImageURL(),browseProgram.getMerchantName(),
                        browseProgram.getCountryIndex());
            }

            @Override
            public void onQuasarioButtonClick(final int position, final BrowseProgram browseProgram, final BrowseProgramAdapter.ViewHolder browseHolder) {
                showAlert(browseProgram,browseHolder);
            }

            @Override
            public void onPurchaseButtonClick(int position, BrowseProgram browseProgram) {
                showPurchaseAlert(browseProgram);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Checked because onDestroy can run without onCreateView ever having built the paginator.
        if (paginate != null) {
            paginate.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the details screen reports back here; the cart is opened with startActivity and
        // returns no result.
        if (requestCode == REQUEST_CODE_VOUCHER && (resultCode == Activity.RESULT_OK)) {
            merchantVoucherListener.onSuccess();
        }
    }

    private void refresh() {

        // Online, refresh restarts from page 1 and empties the list before fetching, so a
        // successful first page replaces the previous results instead of being appended to them.
        // Offline, the shown list stays.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            pageNo = 1;
            browsePrograms.clear();
            adapter.notifyDataSetChanged();
            paginate.setNoMoreItems(false);
            paginate.showLoading(true);
        }

        // Also called offline, where getMerchantCards stops the spinner and switches paging off
        // without making a request.
        getMerchantCards(pageNo);
    }

    private void setupPagination() {
        paginate = new PaginateBuilder()
                .with(mRecyclerView)
                .setOnLoadMoreListener(() -> getMerchantCards(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    // Returns the part of the url after the first '=', or null if there is none
    private String splitUrl(String data) {

        String result = null;

        if (data != null && data.contains("=")) {
            // The limit of -1 keeps trailing empty parts: "id=" splits into "id" and "", giving ""
            // rather than an index error. For "a=1=2" the result is "1", because only index 1 is
            // kept.
            result = data.split("=", -1)[1];
        }

        return result;
    }

    private void getMerchantCards(int page) {

        // Clears any earlier empty-state message so it cannot stay over newly loaded results.
        mLayoutComingSoon.setVisibility(View.GONE);

        // With no connection, the refresh spinner and the loading row are stopped, and paging
        // stops until a refresh. No request is made and pageNo stays the same.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
            paginate.setNoMoreItems(true);
        } else {
            double currentLatitude = CommonUtil.locallatitude;
            double currentLongitude = CommonUtil.locallongitude;

            // Location comes from the shared CommonUtil values at request time. The url-derived
            // data value and the requested page go with the token.
            MerchantTask merchantTask = new MerchantTask(currentLatitude, currentLongitude, 2,
                    getString(R.string.qr_token), data, page, new MerchantTask.Callback() {
                @Override
                public void onSuccess(List<BrowseProgram> programs) {
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);

                    // Worked case: page 1 returns 10 programs, which are appended, and pageNo
                    // becomes 2. Page 2 then returns 0, so paging stops and the coming-soon view
                    // stays hidden because pageNo is no longer 1.
                    if (programs.size() > 0) {
                        adapter.addAll(programs);
                        mLayoutComingSoon.setVisibility(View.GONE);
                        pageNo++;

                    } else {
                        // An empty reply while pageNo is still 1 means the merchant has nothing to
                        // list, so the empty-state layout is shown.
                        if (pageNo == 1) {
                            mLayoutComingSoon.setVisibility(View.VISIBLE);
                        }
                        paginate.setNoMoreItems(true);
                    }
                }

                @Override
                public void onError(String error) {
                    // Neither pageNo nor the no-more-items flag changes, so the next load-more or
                    // refresh asks for the same page again.
                    Timber.d("on error: %s", error);
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                }
            });
            merchantTask.execute(ConsumerUrl.MERCHANT_URL);
        }
    }

    /**
     * Started for a result so that onActivityResult can forward a success to the host. The
     * countryIndex extra is included here but not in gotoPurchase.
     */
    private void gotoDetail(String programID, String merchantID,String welcomebirthdayids, int programType,
                               String programName, String originalPrice, String currentPrice,String outletID,String currency,String programImageURL,String merchantName,
                                String countryIndex){
        Intent intent = new Intent(getActivity(), BrowseProgramDetailsActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", welcomebirthdayids);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", currentPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletID);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("programImageURL", programImageURL);
        intent.putExtra("countryIndex", countryIndex);
        startActivityForResult(intent,REQUEST_CODE_VOUCHER);
    }

    /**
     * Same extra keys as gotoDetail minus countryIndex. Note that the parameter order differs:
     * merchantName comes before currency.
     */
    private void gotoPurchase(String programID, String merchantID,String welcomebirthdayids, int programType,
                            String programName, String originalPrice, String currentPrice,String outletID,String merchantName,String currency,String programImageURL){
        Intent intent = new Intent(getActivity(), BrowseCartActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", welcomebirthdayids);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", currentPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletID);
        intent.putExtra("programImageURL", programImageURL);
        // Plain start with no request code, so a purchase never triggers onActivityResult here.
        startActivity(intent);
    }

    private void showAlert(BrowseProgram browseProgram,final BrowseProgramAdapter.ViewHolder holder) {

        Timber.d("Program type: %s", browseProgram.getProgramType());
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();

                    // Program type 3 sets the wallet tab flag to 2. Every other type sets it to 1,
                    // and type 1 additionally updates the tapped row through showPoketed. The flag
                    // is set even when quasarioIt is skipped below.
                    if(browseProgram.getProgramType()==3){
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    }
                    else{
                        if(browseProgram.getProgramType() == 1){
                            adapter.showPoketed(holder);
                        }
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }

                    // Without a usable country index no request is made at all. A non-numeric
                    // index would make parseInt throw.
                    if(!StringUtil.checkEmptyNullNone(browseProgram.getCountryIndex())) {

                        quasarioIt(Integer.parseInt(browseProgram.getCountryIndex()), browseProgram.getProgramID()
                                , browseProgram.getProgramType(), browseProgram.getOutletID());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Reuses the accept_message text of the quasario dialog; accepting goes straight to the cart
     * without any network call here.
     */
    private void showPurchaseAlert(BrowseProgram browseProgram) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    gotoPurchase(browseProgram.getProgramID(), browseProgram.getMerchantID(),browseProgram.getProgramRewardsID(),
                            browseProgram.getProgramType(),browseProgram.getProgramName(), browseProgram.getOriginalPrice(), browseProgram.getCurrentPrice(),
                            browseProgram.getOutletID(),browseProgram.getMerchantName(),browseProgram.getCurrency(),browseProgram.getProgramImageURL());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public interface MerchantVoucherListener {
        void onSuccess();
    }

    private void quasarioIt(int countryIndex, String programId, int programType, String outletID) {

        // Connectivity here is checked with ConnectionUtil on the activity, unlike the list
        // loading, which uses NetworkChecker.
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();

            // Request values are passed as they stand, together with the country index, program
            // id, type and outlet taken from the tapped item.
            new QuasarioItAction(1, countryIndex, 1, programId, programType,
                    outletID, 16, "0", false, new QuasarioItAction.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Program download successfully");
                    cancelProgressDialog();
                    // The host is told of the success so it can react; the list itself is not
                    // reloaded here.
                    merchantVoucherListener.onSuccess();
                }

                @Override
                public void onShowMessage(String message) {
                    Timber.d("Message: %s", message);
                    cancelProgressDialog();
                    // A server message is shown in a dialog that needs OK, while errors only get a
                    // short toast.
                    showAlertWithOk(message);
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    showShortToast(error);
                }
            });
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void showProgressDialog() {
        // A new dialog is created on each call and the field keeps only the latest. It is not
        // cancelable, so it stays up until one of the QuasarioItAction callbacks dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // Checked because progressDialog is null until showProgressDialog has run once.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showAlertWithOk(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

}
