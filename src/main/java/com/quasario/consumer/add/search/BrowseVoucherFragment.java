/*
 * Shows a paged list of voucher programs fetched from a server for a keyword and the device
 * location, with the Paginate library asking for the next page as the RecyclerView scrolls and
 * pull-to-refresh starting again at page 1. pageNo is shared by the load-more listener,
 * refreshVoucher and the BrowseTask callback. It advances only when a page returns items, and an
 * empty page ends paging and, on the first page, shows the coming-soon layout. Tapping a row opens
 * the detail screen for a result, while the two row buttons raise confirm dialogs that either run
 * a QuasarioItAction or open the cart. Success is reported to the host through
 * BrowseVoucherListener when the host implements it.
 */
package com.quasario.consumer.add.search;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import com.quasario.consumer.browse.BrowseCartActivity;
import com.quasario.consumer.browse.BrowseProgramAdapter;
import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.decoration.LinearVerticalSpacing;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.BrowseProgram;
import com.quasario.consumer.utilities.task.BrowseTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

public class BrowseVoucherFragment extends Fragment {

    /**
     * Ties the startActivityForResult call in gotoDetail to the check in onActivityResult; a
     * detail result under any other code is ignored.
     */
    private static final int REQUEST_CODE_VOUCHER = 2;
    private static final String BUNDLE_QUERY = "bundle_query";

    /**
     * Set only when the host context implements the interface, and cleared in onDetach, so every
     * use checks it for null first.
     */
    private BrowseVoucherListener browseVoucherListener;

    private LinearLayout mLayoutComingSoon;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;

    /**
     * Built in setupPagination from onCreateView and unbound in onDestroy; it stays null if the
     * view was never created.
     */
    private Paginate paginate;

    private BrowseProgramAdapter adapter;
    /**
     * The same list instance is handed to the adapter, which is why refreshVoucher can clear it
     * directly and then notify the adapter.
     */
    private ArrayList<BrowseProgram> browsePrograms;
    private ProgressDialog progressDialog;

    /**
     * Taken from the inflated root view, so getLocation and onDestroy depend on onCreateView
     * having run.
     */
    private Context context;

    /**
     * Created lazily by getLocation and reused for every registration; onDestroy removes it only
     * if it was created.
     */
    private LocationListener mlocListener;

    /**
     * Next page to request, starting at 1. It rises by one per non-empty page and is reset to 1
     * only by an online refresh.
     */
    private int pageNo = 1;
    /**
     * Search term sent with every request; it stays empty unless the arguments carry a non-null
     * query.
     */
    private String keyword = "";

    /**
     * The query goes into the arguments bundle so onCreate can read it back, also after the
     * fragment is recreated.
     */
    public static BrowseVoucherFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_QUERY, query);
        BrowseVoucherFragment browseVoucherFragment = new BrowseVoucherFragment();
        browseVoucherFragment.setArguments(bundle);

        return browseVoucherFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, success callbacks are skipped silently.
        if (context instanceof BrowseVoucherListener) {
            browseVoucherListener = (BrowseVoucherListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must have arguments, as newInstance sets them. A null query leaves keyword
        // as the empty string.
        if (getArguments().getString(BUNDLE_QUERY) != null) {
            keyword = getArguments().getString(BUNDLE_QUERY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_browse_voucher, container, false);
        //Initialize context
        context = rootView.getContext();

        mLayoutComingSoon = rootView.findViewById(R.id.layoutComingSoonVoucher);
        mRecyclerView = rootView.findViewById(R.id.recyclerLayoutBrowseVoucher);
        mSwipeContainer = rootView.findViewById(R.id.swipeContainerBrowseVoucher);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Spacing comes from the grid_spacing dimension resource between each list row.
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));

        // A fresh list and adapter are made each time the view is created, so a rebuilt view
        // starts empty while pageNo keeps its old value.
        browsePrograms = new ArrayList<>();
        adapter = new BrowseProgramAdapter(context, browsePrograms);
        mRecyclerView.setAdapter(adapter);

        // Hidden until a first page comes back empty.
        mLayoutComingSoon.setVisibility(View.GONE);

        // Pagination binds to mRecyclerView, so it runs only after the layout manager and adapter
        // are set.
        setupPagination();

        mSwipeContainer.setOnRefreshListener(this::refreshVoucher);

        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                // The program's rewards id is passed in the welcome/birthday ids slot of
                // gotoDetail.
                gotoDetail(browseProgram.getProgramID(), browseProgram.getMerchantID(),
                        browseProgram.getProgramRewardsID(), browseProgram.getProgramType(),
                        browseProgram.getProgramName(), browseProgram.getOriginalPrice(),
                        browseProgram.getCurrentPrice(), browseProgram.getOutletID(),
                        browseProgram.getCurrency(), browseProgram.getProgramImageURL(),
                        browseProgram.getMerchantName(), browseProgram.getCountryIndex());
            }

            @Override
            public void onQuasarioButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder browseHolder) {
                // The Quasario button asks for confirmation before quasarioIt runs; the holder is
                // passed along with the program.
                showAlert(browseProgram, browseHolder);
            }

            @Override
            public void onPurchaseButtonClick(int position, BrowseProgram browseProgram) {
                // The purchase button asks for confirmation before the cart screen opens.
                showPurchaseAlert(browseProgram);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so later task callbacks do not reach a host that is gone.
        browseVoucherListener = null;
    }

    @Override
    public void onDestroy() {
        if (paginate != null) {
            paginate.unbind();
        }
        // Uses the context saved in onCreateView to reach the location service.
        if (mlocListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen reaches the host; cancelled results and other
        // request codes do nothing.
        if (requestCode == REQUEST_CODE_VOUCHER && resultCode == Activity.RESULT_OK && browseVoucherListener != null) {
            browseVoucherListener.onSuccess();
        }
    }

    private void setupPagination() {
        // The lambda reads the field pageNo at each load-more, not its value at setup, so it
        // always asks for the next unrequested page.
        paginate = new PaginateBuilder().with(mRecyclerView)
                .setOnLoadMoreListener(() -> getVouchers(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    private void refreshVoucher() {
        // Online, resets to the first page and empties the backing list before reloading, so the
        // empty-result check treats the reload as a first page. Offline, the shown list stays.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            pageNo = 1;
            browsePrograms.clear();
            adapter.notifyDataSetChanged();
            paginate.setNoMoreItems(false);
            paginate.showLoading(true);
        }
        // Runs in both cases; offline, getVouchers takes its offline branch, which stops the
        // refresh spinner.
        getVouchers(pageNo);
    }

    private void getVouchers(int page) {
        // Hidden before every request, so the placeholder shows again only if this request returns
        // an empty first page.
        mLayoutComingSoon.setVisibility(View.GONE);
        // Offline, no request is sent and pageNo is unchanged; the refresh spinner and the loading
        // row are stopped, and paging stops until a refresh.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
            paginate.setNoMoreItems(true);
        } else {
            // Refreshes the CommonUtil coordinates from the last known network location; if none
            // is available, the coordinates read next are whatever was stored before.
            getLocation();
            double currentLatitude = CommonUtil.locallatitude;
            double currentLongitude = CommonUtil.locallongitude;
            // page and keyword vary per call, and the other numeric arguments are the same for
            // every voucher request from this fragment.
            BrowseTask task = new BrowseTask(CommonUtil.COUNTRY_INDEX, currentLatitude, currentLongitude,
                    2, 0, 0, 1, page, keyword, new BrowseTask.Callback() {
                @Override
                public void onSuccess(List<BrowseProgram> browsePrograms) {
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                    if (browsePrograms.size() > 0) {
                        adapter.addAll(browsePrograms);
                        mLayoutComingSoon.setVisibility(View.GONE);
                        // Example: page 1 returns 10 items, so pageNo becomes 2 and the next
                        // load-more asks for page 2. If page 2 is empty, paging stops and the
                        // placeholder stays hidden because pageNo is 2.
                        pageNo++;
                    } else {
                        // Only a first page that is empty means there are no vouchers at all; a
                        // later empty page just marks the end of the list.
                        if (pageNo == 1) {
                            mLayoutComingSoon.setVisibility(View.VISIBLE);
                        }
                        paginate.setNoMoreItems(true);
                    }
                }

                @Override
                public void onError(String error) {
                    // pageNo is unchanged on error, so the next load-more or refresh asks for the
                    // same page again.
                    Timber.d("on error: %s", error);
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                }
            });
            // The request goes to the merchant endpoint; results arrive on the callback above.
            task.execute(new String[]{ConsumerUrl.MERCHANT_URL});
        }

    }

    private void getLocation() {
        // Reads the location service through the saved context, so it needs onCreateView to have
        // run.
        LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled;
        boolean isGPSEnabled;

        isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Updates are requested only when both the GPS and network providers are on, although only
        // the network provider is used below.
        if (isGPSEnabled && isNetworkEnabled && isNetworkEnabled) {
            // One listener is reused, so each request replaces the earlier registration.
            if (mlocListener == null) {
                mlocListener = new MyLocationListener();
            }
            // Either fine or coarse permission is enough; without both, nothing is requested and
            // the stored coordinates stay as they were.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Asks for network updates at most every 60000 ms (one minute) or every 1000 m.
                // The listener ignores them, so coordinates come only from the last-known read
                // below.
                mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 1000.0F, mlocListener);
                if (mlocManager != null) {
                    Location location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // A null last-known location leaves the CommonUtil coordinates unchanged.
                    if (location != null) {
                        CommonUtil.locallatitude = location.getLatitude();
                        CommonUtil.locallongitude = location.getLongitude();
                    }
                }
            }
        } // isGPSEnabled END
    }// getLocation() END

    /**
     * Logs the text and runs getVouchers for the current pageNo, so whatever that page returns is
     * appended to the list.
     */
    public void setFilter(String filterText) {
        Timber.d("Search text: %s", filterText);
        getVouchers(pageNo);
    }

    /**
     * Each callback is empty; the class exists only to have a listener to register with and remove
     * from the LocationManager.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }// MyLocationListener() END

    /**
     * The extra keys set here must match what BrowseProgramDetailsActivity reads. Its result comes
     * back to onActivityResult under REQUEST_CODE_VOUCHER.
     */
    private void gotoDetail(String programID, String merchantID, String welcomebirthdayids, int programType,
                            String programName, String originalPrice, String currentPrice, String outletID,
                            String currency, String programImageURL, String merchantName, String countryIndex) {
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
        startActivityForResult(intent, REQUEST_CODE_VOUCHER);
    }

    /**
     * merchantName comes before currency here, unlike gotoDetail, so callers must pass them in
     * this order. startActivity is used without a request code, so the cart's outcome never
     * reaches onActivityResult.
     */
    private void gotoPurchase(String programID, String merchantID, String welcomebirthdayids, int programType,
                              String programName, String originalPrice, String currentPrice, String outletID,
                              String merchantName, String currency, String programImageURL) {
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
        startActivity(intent);
    }

    private void showAlert(BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {
        // Logs the program fields that quasarioIt will use, before the user confirms.
        Timber.d("Program Voucher details -> country index: %d, program id: %s, type: %s, outlet id: %s",
                CommonUtil.COUNTRY_INDEX, browseProgram.getProgramID(), browseProgram.getProgramType(), browseProgram.getOutletID());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    // Program type 3 selects wallet tab 2. Every other type, including 1, selects
                    // tab 1. This is set even when the quasario call below is skipped.
                    if (browseProgram.getProgramType() == 3) {
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    } else if (browseProgram.getProgramType() == 1) {
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    } else {
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }

                    // The action runs only when the program has a country index. That string must
                    // be an integer, or parseInt throws NumberFormatException.
                    if (!StringUtil.checkEmptyNullNone(browseProgram.getCountryIndex())) {
                        quasarioIt(Integer.parseInt(browseProgram.getCountryIndex()), browseProgram.getProgramID(),
                                browseProgram.getProgramType(), browseProgram.getOutletID());
                    }

                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showPurchaseAlert(BrowseProgram browseProgram) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    gotoPurchase(browseProgram.getProgramID(), browseProgram.getMerchantID(),
                            browseProgram.getProgramRewardsID(), browseProgram.getProgramType(),
                            browseProgram.getProgramName(), browseProgram.getOriginalPrice(),
                            browseProgram.getCurrentPrice(), browseProgram.getOutletID(),
                            browseProgram.getMerchantName(), browseProgram.getCurrency(),
                            browseProgram.getProgramImageURL());
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // The message names the merchant, as in showAlert, but accepting opens the cart instead of
        // calling quasarioIt.
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void quasarioIt(int countryIndex, String programId, int programType, String outletID) {
        // Offline, only a toast is shown, with no progress dialog and no action.
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();
            // Only countryIndex, programId, programType and outletID vary; the other arguments are
            // the same for every call from this fragment.
            new QuasarioItAction(1, countryIndex, 1, programId,
                    programType, outletID, 16, "0", false, new QuasarioItAction.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Program download successfully");
                    cancelProgressDialog();
                    if (browseVoucherListener != null) {
                        browseVoucherListener.onSuccess();
                    }
                }

                @Override
                public void onShowMessage(String message) {
                    Timber.d("Message: %s", message);
                    // Every callback closes the progress dialog first, so it never stays open once
                    // the action reports back.
                    cancelProgressDialog();
                    showAlertWithOk(message);
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    // Errors appear as a short toast; the list is left as it is.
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
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showProgressDialog() {
        // A new dialog is made per call and replaces the field, so cancelProgressDialog only
        // closes the latest one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // progressDialog is only created once quasarioIt has run, so it is null before the first
        // request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Implemented by the host activity to learn that a voucher action or a detail screen finished
     * successfully.
     */
    public interface BrowseVoucherListener {
        void onSuccess();
    }

}
