/*
 * Lists browse programs from a paged server request filtered by a keyword, loading page after page
 * as the list scrolls and starting again at page 1 on pull-to-refresh or a new filter. pageNo and
 * the browsePrograms list shown by the adapter hold the paging state. Each nonempty page is
 * appended and advances pageNo, while an empty page ends paging and, on page 1, shows the
 * coming-soon layout. Before each request the device location is written into CommonUtil's shared
 * latitude and longitude, and location permission is asked for when it is missing. Card taps open
 * a details screen for a result, while the quasario and purchase buttons pass through confirm
 * dialogs before running QuasarioItAction or opening the cart.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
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

/**
 * Shows a paged, keyword-filtered list of browse programs. Tapping a card opens its details, and
 * "quasario" or purchase actions go through a confirm dialog first. The host activity is expected to
 * implement BrowseCardListener; the callbacks skip it once the fragment is detached.
 */
public class BrowseCardFragment extends Fragment implements LocationListener {

    /**
     * Key under which newInstance stores the search query and onCreate reads it back.
     */
    private static final String BUNDLE_QUERY = "bundle_query";
    /**
     * Request code for the details activity; onActivityResult only acts when this code comes back
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_CARD = 1;
    /**
     * Request code for the fine-location permission, used by getLocation, the Snackbar retry
     * action and the check in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION = 2000;

    /**
     * Backing list handed to the adapter in onCreateView. refreshCard and setFilter clear it in
     * place rather than replacing it, then call notifyDataSetChanged.
     */
    private ArrayList<BrowseProgram> browsePrograms;
    private BrowseProgramAdapter adapter;

    private RecyclerView mRecyclerView;
    /**
     * Set in onAttach only when the host implements the interface, and set back to null in
     * onDetach.
     */
    private BrowseCardListener browseCardListener;
    private Paginate paginate;
    private LinearLayout mLayoutComingSoon;
    private SwipeRefreshLayout mSwipeContainer;

    /**
     * Search keyword sent with every page request; replaced by the fragment argument in onCreate
     * and by setFilter.
     */
    private String keyword = "";
    /**
     * Next page to request, starting at 1. It advances only after a page returns at least one
     * program, so an empty or failed request leaves it unchanged; for example, after pages 1 and 2
     * load, pageNo is 3.
     */
    private int pageNo = 1;

    /**
     * A new dialog is created on each showProgressDialog call; cancelProgressDialog dismisses the
     * one stored last.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the inflated root view and used for the adapter and for the location service in
     * getLocation and onDestroy; it stays null until onCreateView runs.
     */
    private Context context;

    /**
     * The query travels in the fragment arguments, which onCreate reads back, also when the system
     * recreates the fragment.
     */
    public static BrowseCardFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_QUERY, query);
        BrowseCardFragment browseCardFragment = new BrowseCardFragment();
        browseCardFragment.setArguments(bundle);
        return browseCardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement BrowseCardListener the field stays null, and the
        // callbacks that check for null skip it.
        if (context instanceof BrowseCardListener) {
            browseCardListener = (BrowseCardListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from newInstance; a null query leaves keyword at its
        // initial value.
        if (getArguments().getString(BUNDLE_QUERY) != null) {
            keyword = getArguments().getString(BUNDLE_QUERY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_card, container, false);
        context = rootView.getContext();

        mLayoutComingSoon = rootView.findViewById(R.id.layoutComingSoonCard);
        mRecyclerView = rootView.findViewById(R.id.recyclerLayoutBrowseCard);
        mSwipeContainer = rootView.findViewById(R.id.swipeContainerBrowseCard);

        // The paginator is built only after the layout manager and adapter are in place. No page
        // is requested here directly; the first load is left to the paginator's load-more
        // listener.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));

        browsePrograms = new ArrayList<>();
        adapter = new BrowseProgramAdapter(context, browsePrograms);
        mRecyclerView.setAdapter(adapter);
        mLayoutComingSoon.setVisibility(View.GONE);
        setupPagination();

        // Pull-to-refresh goes through refreshCard, which resets paging before asking for page 1.
        mSwipeContainer.setOnRefreshListener(this::refreshCard);
        adapter.setOnClickListener(new BrowseProgramAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, BrowseProgram browseProgram) {
                // The program rewards ID is passed as the welcomebirthdayids parameter and ends up
                // in the welcome_birthday_ids extra.
                gotoDetail(browseProgram.getProgramID(), browseProgram.getMerchantID(),
                        browseProgram.getProgramRewardsID(), browseProgram.getProgramType(),
                        browseProgram.getProgramName(), browseProgram.getOriginalPrice(),
                        browseProgram.getCurrentPrice(), browseProgram.getOutletID(),
                        browseProgram.getCurrency(), browseProgram.getProgramImageURL(),
                        browseProgram.getMerchantName(), browseProgram.getCountryIndex());
            }

            @Override
            public void onQuasarioButtonClick(int position, BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder browseHolder) {
                // The card's holder is passed along so showAlert can change that card through
                // adapter.showPoketed.
                showAlert(browseProgram, browseHolder);
            }

            @Override
            public void onPurchaseButtonClick(int position, BrowseProgram browseProgram) {
                showPurchaseAlert(browseProgram);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the callbacks that check for null stop calling a detached host.
        browseCardListener = null;
    }

    @Override
    public void onDestroy() {
        // Unbinding the paginator and removing this fragment as a location listener stop further
        // load-more calls and location updates. removeUpdates runs only when context was set, that
        // is, after onCreateView.
        if (paginate != null) {
            paginate.unbind();
        }
        if (context != null) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial is acted on: when the system says a rationale should be shown, an
        // indefinite Snackbar offers to ask again with the same request code. A grant does nothing
        // here, since location is read on the next page request, and an empty grantResults array
        // is ignored.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Snackbar.make(mRecyclerView, R.string.permission_rationale,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.text_ok, v -> requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_LOCATION)).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the details activity is passed to the host as onSuccess.
        if (requestCode == REQUEST_CODE_CARD && resultCode == Activity.RESULT_OK) {
            browseCardListener.onSuccess();
        }
    }

    /**
     * Pull-to-refresh restarts at page 1 with an emptied list, so pages are not appended twice.
     * Offline, the shown list stays.
     */
    private void refreshCard() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            pageNo = 1;
            browsePrograms.clear();
            adapter.notifyDataSetChanged();
            // Turns paging back on after an empty page or an offline call turned it off, and shows
            // the loading row before page 1 is requested.
            paginate.setNoMoreItems(false);
            paginate.showLoading(true);
        }
        // Runs even offline, where getBrowsePrograms stops the spinner that the swipe gesture
        // started.
        getBrowsePrograms(pageNo);
    }

    private void setupPagination() {
        // Each load-more asks for the current pageNo, so the increment in onSuccess decides which
        // page comes next.
        paginate = new PaginateBuilder().with(mRecyclerView)
                .setOnLoadMoreListener(() -> getBrowsePrograms(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while a quasario request is in flight. It
        // only closes through cancelProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // The null check covers calls made before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void getBrowsePrograms(int page) {
        // Hidden before every request; it is shown again only when page 1 comes back empty.
        mLayoutComingSoon.setVisibility(View.GONE);
        // With no connection only the refresh spinner and the loading row are stopped, and paging
        // stops until a refresh. Nothing is requested and no message is shown.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
            paginate.setNoMoreItems(true);
        } else {
            // getLocation may update the CommonUtil coordinates from the last known network fix
            // before they are read here; otherwise the coordinates already stored there are sent
            // as they are.
            getLocation();
            double currentLatitude = CommonUtil.locallatitude;
            double currentLongitude = CommonUtil.locallongitude;
            // Besides the country index, coordinates, page and keyword, the arguments are fixed
            // numbers passed as they stand.
            BrowseTask task = new BrowseTask(CommonUtil.COUNTRY_INDEX, currentLatitude,
                    currentLongitude, 1, 0, 0, 1, page, keyword, new BrowseTask.Callback() {
                @Override
                public void onSuccess(List<BrowseProgram> browsePrograms) {
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                    // A nonempty page is appended and pageNo advances; for example, page 2
                    // returning ten programs makes pageNo 3. The host's merchant name comes from
                    // the first program of each nonempty page, so every later page overwrites it.
                    if (browsePrograms.size() > 0) {
                        if (browseCardListener != null) {
                            browseCardListener.setMerchantName(
                                    browsePrograms.get(0).getMerchantName());
                        }
                        adapter.addAll(browsePrograms);
                        mLayoutComingSoon.setVisibility(View.GONE);
                        pageNo++;
                    } else {
                        // An empty page 1 means nothing matched, so the coming-soon layout is
                        // shown; an empty later page only ends paging. setNoMoreItems(true) stops
                        // load-more until refreshCard or setFilter turns it back on.
                        if (pageNo == 1) {
                            mLayoutComingSoon.setVisibility(View.VISIBLE);
                        }
                        paginate.setNoMoreItems(true);
                    }
                }

                @Override
                public void onError(String error) {
                    // Only the spinner and loading row stop; pageNo and the no-more-items flag
                    // stay as they were, so the next load-more or refresh asks for the same page
                    // again.
                    Timber.d("on error: %s", error);
                    mSwipeContainer.setRefreshing(false);
                    paginate.showLoading(false);
                }
            });
            // The request goes to the merchant URL, and its result arrives through the callback
            // above.
            task.execute(ConsumerUrl.MERCHANT_URL);
        }
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Both flags start false, so a null LocationManager skips all location work.
        boolean isNetworkEnabled = false;
        boolean isGPSEnabled = false;

        if (locationManager != null) {
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        // Location is read only when both the GPS and network providers are enabled; in any other
        // case nothing changes and the stored coordinates are used.
        if (isGPSEnabled && isNetworkEnabled) {
            // Permission to access the location is missing.
            if (PackageManager.PERMISSION_GRANTED !=
                    ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Display a SnackBar with a button to request the missing permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Snackbar.make(mRecyclerView, R.string.permission_rationale,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.text_ok, v -> requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_LOCATION)).show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_LOCATION);
                }
            } else {
                // Registers this fragment for network-provider updates at most every 60000 ms with
                // a minimum distance of 1000 m; onLocationChanged then writes each fix into
                // CommonUtil.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        60000,
                        1000, this);
                // The last known fix is copied right away so the request about to be built can use
                // it. It is null when the provider has no fix yet, which leaves the old
                // coordinates in place.
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    CommonUtil.locallatitude = location.getLatitude();
                    CommonUtil.locallongitude = location.getLongitude();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are shared through CommonUtil's static fields, which the next page request
        // reads.
        if (location != null) {
            CommonUtil.locallatitude = location.getLatitude();
            CommonUtil.locallongitude = location.getLongitude();
        }
    }

    /**
     * This callback and the two after it are required by LocationListener and do nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Called by the host to change the search. It uses the list, adapter and paginator, so
     * onCreateView must have run first.
     */
    public void setFilter(String filter) {
        Timber.d("Search text: %s", filter);
        keyword = filter;
        // A new search starts again from page 1 with an emptied list.
        pageNo = 1;
        browsePrograms.clear();
        adapter.notifyDataSetChanged();
        paginate.setNoMoreItems(false);
        // Unlike refreshCard, nothing here checks the network before clearing and no loading row
        // is shown, so offline the list is emptied and paging stops.
        getBrowsePrograms(pageNo);
    }

    private void gotoDetail(String programID, String merchantID, String welcomebirthdayids,
                            int programType, String programName, String originalPrice,
                            String currentPrice, String outletID, String currency,
                            String programImageURL, String merchantName, String countryIndex) {
        // Extras are keyed by the string names the details activity reads; its result returns to
        // onActivityResult under REQUEST_CODE_CARD.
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
        startActivityForResult(intent, REQUEST_CODE_CARD);
    }

    private void gotoPurchase(String programID, String merchantID, String welcomebirthdayids,
                              int programType, String programName, String originalPrice,
                              String currentPrice, String outletID, String merchantName,
                              String currency, String programImageURL) {
        // The cart is started without a result, so nothing from it reaches onActivityResult or the
        // host; unlike the details screen, no country index is passed.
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

    private void showAlert(final BrowseProgram browseProgram, BrowseProgramAdapter.ViewHolder holder) {
        Timber.d("Program Card details -> country index: %d, program id: %s, type: %s, " +
                        "outlet id: %s",
                CommonUtil.COUNTRY_INDEX, browseProgram.getProgramID(),
                browseProgram.getProgramType(), browseProgram.getOutletID());
        // The confirm message names the program's merchant through the accept_message format
        // string.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    dialog.dismiss();
                    // Sets CommonUtil.SHOWWALLETTABMAIN to 2 for program type 3 and to 1 for every
                    // other type. Only type 1 also has the adapter change the tapped card through
                    // showPoketed; for example, type 2 sets 1 and leaves the card as it is.
                    if (browseProgram.getProgramType() == 3) {
                        CommonUtil.SHOWWALLETTABMAIN = 2;
                    } else {
                        if(browseProgram.getProgramType() == 1) {
                            adapter.showPoketed(holder);
                        }
                        CommonUtil.SHOWWALLETTABMAIN = 1;
                    }
                    // The request is made only when StringUtil.checkEmptyNullNone accepts the
                    // program's own country index, which Integer.parseInt then turns into a
                    // number; a value that is not numeric throws NumberFormatException. The log
                    // above prints CommonUtil.COUNTRY_INDEX instead.
                    if (!StringUtil.checkEmptyNullNone(browseProgram.getCountryIndex())) {
                        clickQuasarioIt(Integer.parseInt(browseProgram.getCountryIndex()),
                                browseProgram.getProgramID(), browseProgram.getProgramType(),
                                browseProgram.getOutletID());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showPurchaseAlert(final BrowseProgram browseProgram) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.accept_message, browseProgram.getMerchantName()))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    // After confirmation the cart opens straight away, with no network check at
                    // this point.
                    dialog.dismiss();
                    gotoPurchase(browseProgram.getProgramID(), browseProgram.getMerchantID(),
                            browseProgram.getProgramRewardsID(), browseProgram.getProgramType(),
                            browseProgram.getProgramName(), browseProgram.getOriginalPrice(),
                            browseProgram.getCurrentPrice(), browseProgram.getOutletID(),
                            browseProgram.getMerchantName(), browseProgram.getCurrency(),
                            browseProgram.getProgramImageURL());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void clickQuasarioIt(int countryIndex, String programId, int programType, String outletID) {
        // Offline, only a toast is shown and no dialog opens. Online, the modal progress dialog
        // stays up until one of the three callbacks dismisses it.
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            showProgressDialog();
            // Only the action and its callback are constructed here; no further call is made on
            // the object. The fixed numeric and string arguments are passed as they stand.
            new QuasarioItAction(1, countryIndex, 1, programId, programType, outletID,
                    16, "0", false,
                    new QuasarioItAction.Callback() {
                        @Override
                        public void onSuccess() {
                            Timber.d("Program download successfully");
                            // Each callback dismisses the progress dialog first. Success notifies
                            // the host when it is attached, a message shows in an OK dialog, and
                            // an error shows as a short toast.
                            cancelProgressDialog();
                            if (browseCardListener != null) {
                                browseCardListener.onSuccess();
                            }
                        }

                        @Override
                        public void onShowMessage(String message) {
                            Timber.d("Message: %s", message);
                            cancelProgressDialog();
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

    private void showShortToast(String message) {
        // Used for both the offline message and QuasarioItAction errors.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showAlertWithOk(String message) {
        // A dialog with a single OK button, used for messages that QuasarioItAction passes back.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Implemented by the host activity. onSuccess reports a completed quasario or a RESULT_OK from
     * details, and setMerchantName receives the first merchant of each loaded page.
     */
    public interface BrowseCardListener {
        void onSuccess();

        void setMerchantName(String merchantName);
    }
}
