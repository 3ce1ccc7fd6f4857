/*
 * Shows the card programs of one merchant in a paged, pull-to-refresh list and lets the user open,
 * accept or buy each one. The merchant is named by the text after the first '=' of a URL passed as
 * an argument, and onCreate extracts it into data. The Paginate helper calls
 * getMerchantCards(pageNo). Each non-empty page is appended to the adapter and advances pageNo, so
 * pageNo, browsePrograms and the paginate state are shared by refresh, the load-more listener and
 * the task callbacks. Accepting a card runs QuasarioItAction behind a modal progress dialog, while
 * buying opens the cart screen. Success from that action or from the detail screen is reported to
 * the host's CardListener, which is called without a null check.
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

public class MerchantCardFragment extends Fragment {

    /**
     * Argument key holding the full scanned URL given to newInstance.
     */
    private static final String KEY_BUNDLE_DATA = "key_bundle_data";
    /**
     * Identifies the return from the detail screen in onActivityResult.
     */
    private static final int REQUEST_CODE_CARD = 3;

    private LinearLayout mLayoutComingSoon;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * The same list instance is given to the adapter, so refresh clears it in place and then
     * notifies the adapter.
     */
    private ArrayList<BrowseProgram> browsePrograms;
    private BrowseProgramAdapter adapter;
    private Paginate paginate;
    private CardListener cardListener;
    /**
     * Next page to request; starts at 1, advances only after a non-empty page, and is reset to 1
     * by an online refresh.
     */
    private int pageNo = 1;
    /**
     * Value after the first '=' in the argument URL, or null when there is no argument or no '=';
     * it is sent to MerchantTask.
     */
    private String data = null;
    private ProgressDialog progressDialog;

    interface CardListener {
        void onSuccess();

        void setMerchantName(String merchantName);
    }

    public static MerchantCardFragment newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_DATA, data);

        MerchantCardFragment cardFragment = new MerchantCardFragment();
        cardFragment.setArguments(bundle);
        return cardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CardListener) {
            cardListener = (CardListener) context;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_card, container, false);

        mLayoutComingSoon = (LinearLayout) rootView.findViewById(R.id.layoutComingSoonCard);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutBrowseCard);
        mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainerBrowseCard);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));
        browsePrograms = new ArrayList<BrowseProgram>();
        adapter = new BrowseProgramAdapter(getActivity(), browsePrograms);
        mRecyclerView.setAdapter(adapter);

        // Stays hidden until the first page comes back empty.
        mLayoutComingSoon.setVisibility(View.GONE);

        // onCreateView starts no fetch itself; pages are loaded through the load-more listener set
        // up here and through refresh.
        setupPagination();

        mSwipeContainer.setOnRefreshListener(this::refresh);
        // Tapping a row opens the details, the accept button asks before the action runs, and the
        // purchase button asks before the cart opens.
        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                gotoDetail(browseProgram.getProgramID(), browseProgram.getMerchantID(),
                        browseProgram.getProgramRewardsID(), browseProgram.getProgramType(), browseProgram.getProgramName(),
                        browseProgram.getOriginalPrice(), browseProgram.getCurrentPrice(), browseProgram.getOutletID(),
                        browseProgram.getCurrency(), browseProgram.getProgramImageURL(),
                        browseProgram.getMerchantName(),browseProgram.getCountryIndex());
            }

            @Override
            public void onQuasarioButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder browseHolder) {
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
        // Releases the paginate helper bound to the RecyclerView in setupPagination.
        if (paginate != null) {
            paginate.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK return from the detail screen is reported, through onSuccess.
        if (requestCode == REQUEST_CODE_CARD && resultCode == Activity.RESULT_OK) {
            cardListener.onSuccess();
        }
    }

    private void setupPagination() {
        paginate = new PaginateBuilder()
                .with(mRecyclerView)
                .setOnLoadMoreListener(() -> getMerchantCards(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    private void refresh() {
        // Online, empties the list that was handed to the adapter before fetching again from
        // page 1. Offline, the shown list stays.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            pageNo = 1;
            browsePrograms.clear();
            adapter.notifyDataSetChanged();
            paginate.setNoMoreItems(false);
            paginate.showLoading(true);
        }
        // Runs whether or not a network is present; offline, getMerchantCards only stops the
        // spinners and paging.
        getMerchantCards(pageNo);
    }

    /**
     * With a limit of -1, trailing empty parts are kept. "page?id=42" gives "42" and "a=" gives ""
     * where a limit of 0 would leave one part and index 1 would fail. Only the text between the
     * first and second '=' is returned, so "a=b=c" gives "b".
     */
    private String splitUrl(String data){
        String result = null;
        if (data != null && data.contains("=")){
            result = data.split("=", -1)[1];
        }
        return result;
    }

    private void getMerchantCards(int page) {
        mLayoutComingSoon.setVisibility(View.GONE);

        // When offline, the refresh spinner and the loading row are stopped, and paging stops
        // until a refresh. pageNo and the list stay as they were.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
            paginate.setNoMoreItems(true);
        } else {

            // Uses the location held in CommonUtil at load time.
            double currentLatitude = CommonUtil.locallatitude;
            double currentLongitude = CommonUtil.locallongitude;

            MerchantTask merchantTask = new MerchantTask(currentLatitude, currentLongitude, 1,
                    getString(R.string.qr_token), data, page, new MerchantTask.Callback() {

                @Override
                public void onSuccess(List<BrowseProgram> browsePrograms) {
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                    // A non-empty page sets the merchant name from its first row, appends the rows
                    // to the adapter and moves pageNo on by one.
                    if (browsePrograms.size() > 0) {
                        cardListener.setMerchantName(browsePrograms.get(0).getMerchantName());
                        adapter.addAll(browsePrograms);
                        mLayoutComingSoon.setVisibility(View.GONE);
                        pageNo += 1;
                    } else {
                        // An empty first page means the merchant has no cards, so "coming soon"
                        // shows. An empty later page only ends paging.
                        if (pageNo == 1) {
                            mLayoutComingSoon.setVisibility(View.VISIBLE);
                        }
                        paginate.setNoMoreItems(true);
                    }
                }

                @Override
                public void onError(String error) {
                    // pageNo is left unchanged, so the next load asks for the same page again.
                    Timber.d("on error: %s", error);
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                }
            });
            merchantTask.execute(ConsumerUrl.MERCHANT_URL);
        }
    }

    /**
     * programRewardsID is passed in as welcomebirthdayids and sent under "welcome_birthday_ids".
     */
    private void gotoDetail(String programID, String merchantID, String welcomebirthdayids,
                            int programType, String programName, String originalPrice,
                            String currentPrice, String outletID, String currency,
                            String programImageURL, String merchantName, String countryIndex) {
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
        // Started for a result so that an OK return reaches onActivityResult and then
        // cardListener.onSuccess.
        startActivityForResult(intent,REQUEST_CODE_CARD);
    }

    private void gotoPurchase(String programID, String merchantID, String welcomebirthdayids,
                              int programType, String programName, String originalPrice,
                              String currentPrice, String outletID, String merchantName,
                              String currency, String programImageURL) {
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
        // Started without a result, so a purchase made there is not reported back through this
        // fragment.
        startActivity(intent);
    }

    private void showAlert(final BrowseProgram browseProgram, final BrowseProgramAdapter.ViewHolder holder){

        Timber.d("Program type: %s", browseProgram.getProgramType());

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(
                R.string.accept_message,browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog,which)->{
                    dialog.dismiss();
                    // Program type 3 sets SHOWWALLETTABMAIN to 2; any other type sets it to 1, and
                    // type 1 also makes the adapter show the row as pocketed.
                    if(browseProgram.getProgramType() == 3){
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    }else {
                        if(browseProgram.getProgramType() == 1){
                            adapter.showPoketed(holder);
                        }
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }
                    // The wallet tab value and pocketed mark are set before this check, so they
                    // apply even when the country index is empty, null or "none" and no request is
                    // sent.
                    if(!StringUtil.checkEmptyNullNone(browseProgram.getCountryIndex())) {
                        quasarioIt(Integer.parseInt(browseProgram.getCountryIndex()),
                                browseProgram.getProgramID(),
                                browseProgram.getProgramType(),
                                browseProgram.getOutletID());
                    }
                })
                .setNegativeButton(R.string.cancel,(dialog, which) ->{
                    dialog.dismiss();
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showPurchaseAlert(final BrowseProgram browseProgram){
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(
                R.string.accept_message,browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog,which)->{
                    dialog.dismiss();
                    gotoPurchase(browseProgram.getProgramID(),browseProgram.getMerchantID(),
                            browseProgram.getProgramRewardsID(),browseProgram.getProgramType(),
                            browseProgram.getProgramName(),browseProgram.getOriginalPrice(),
                            browseProgram.getCurrentPrice(),browseProgram.getOutletID(),
                            browseProgram.getMerchantName(),browseProgram.getCurrency(),
                            browseProgram.getProgramImageURL());
                })
                .setNegativeButton(R.string.cancel,(dialog, which) ->{
                    dialog.dismiss();
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void quasarioIt(int countryIndex,String programId,int programType,String outletID) {
        // With no connection, only a toast is shown; the progress dialog never appears.
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            // The dialog cannot be cancelled, so each QuasarioItAction callback has to dismiss it.
            showProgressDialog();
            new QuasarioItAction(1, countryIndex, 1,
                    programId, programType,outletID, 16, "0", false, new QuasarioItAction.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Program download successfully");
                    cancelProgressDialog();
                    // Closes the dialog before telling the host of the success.
                    cardListener.onSuccess();
                }

                @Override
                public void onShowMessage(String message) {
                    Timber.d("Message: %s", message);
                    cancelProgressDialog();
                    // A server message is shown in an OK dialog after the progress dialog closes.
                    showAlertWithOk(message);
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    // Errors are shown as a short toast after the progress dialog closes.
                    showShortToast(error);
                }
            });
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showAlertWithOk(String message) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showProgressDialog() {
        // A new dialog is made on each call, and the field keeps only the latest one for
        // cancelProgressDialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // The null check covers a call made before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
