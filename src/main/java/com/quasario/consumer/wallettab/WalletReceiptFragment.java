/*
 * Shows the selected program's card header and two tabs: one to capture or pick a receipt image,
 * and one listing past receipts page by page. Card data come from the static
 * CommonUtil.SELECTEDPROGRAM and CONSUMER_Name, which must be set before the view is created;
 * applyContentData fills the header and starts a points or balance request whose callbacks reveal
 * the matching layout. A receipt goes from button to requestPermissionBundle, then to takePhoto or
 * choosePhoto, then onActivityResult and handleSelectedImage, which stores the file in
 * CommonUtil.RECEIPT_TOUPLOAD and opens the confirm screen. The history list is rebuilt by refresh
 * and grown by fetchAsyncData, driven by swipe, tab switch and the scroll listener through
 * PAGE_NO, mIsLoading and mIsLastPage.
 */
package com.quasario.consumer.wallettab;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.maintools.ImageUtilities;
import com.quasario.consumer.maintools.RealPathUtil;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.adapter.ReceiptHistoryArrayAdapter;
import com.quasario.consumer.utilities.object.ReceiptHistory;
import com.quasario.consumer.utilities.task.MemberCardPointsVisitsAsyncTask;
import com.quasario.consumer.utilities.task.ReceiptHistoryAsyncTask;
import com.quasario.consumer.utilities.task.StoredCardBalanceAsyncTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.quasario.consumer.CommonUtil.CONSUMER_Name;
import static com.quasario.consumer.CommonUtil.SELECTEDPROGRAM;

public class WalletReceiptFragment extends Fragment {
    /**
     * Both permissions are requested together; requestPermissionBundle proceeds only when both are
     * granted, and onRequestPermissionsResult needs every returned result granted.
     */
    private static final String[] PERMISSIONS_BUNDLE = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored
     * there.
     */
    private static final int     REQUEST_CODE_PERMISSION = 9999;
    private static final int     MEDIA_TYPE_IMAGE        = 1;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int SELECT_FILE = 6;

    /**
     * Static and shared: getOutputMediaFile writes both, and handleSelectedImage overwrites
     * filename with the last path segment of the chosen image.
     */
    public static String timeStamp = "";
    public static String filename = "";

    //Image Selection
    private int uploadMode;
    /**
     * Set by takePhoto before the camera starts, or by onActivityResult from the gallery result;
     * handleSelectedImage reads its path. It holds a file-style Uri, not the content Uri handed to
     * the camera.
     */
    private Uri    fileUri;

    private Context context;
    private ProgressBar progressBar;

    private RoundedImageView mImgProgram;
    private TextView mTxtProgramCustomerName;
    private TextView mTxtProgramExpire;
    private LinearLayout mLayoutPoints;
    private TextView mTxtPoints;
    private TextView mLabelPoints;
    private LinearLayout mLayoutBalance;
    private TextView mTxtBalance;
    private TextView mLabelBalance;

    /**
     * 1 shows the scan tab and 2 the history tab; initializeLayout reads it to pick the starting
     * tab, and the two show methods update it.
     */
    private int activeTab = 1;

    private RelativeLayout mButtonTabScanReceipt;
    private TextView mLabelTabScanReceipt;
    private RelativeLayout mButtonTabReceiptHistory;
    private TextView mLabelTabReceiptHistory;

    private RelativeLayout rlWrapper;
    private LinearLayout mLayoutScanReceipt;
    private TextView mLabelDescScanReceipt;
    private ImageView mImgReceipt;
    private TextView mLabelScanReceiptDesc1;
    private TextView mLabelScanReceiptDesc2;
    private TextView mLabelScanReceiptDesc2sub;
    private TextView mLabelScanReceiptDesc3;
    private TextView mLabelScanReceiptDesc3sub;
    private LinearLayout mButtonTakePhoto;
    private TextView mLabelButtonTakePhoto;
    private LinearLayout mButtonChooseGallery;
    private TextView mLabelButtonChooseGallery;
    private LinearLayout mLayoutReceiptHistory;
    private TextView mLabelDescReceiptHistory;

    private boolean showPoints = true;
    private boolean showBalance = true;

    private TextView mTxtCardTitle;
    private ImageView mImgSmallLogo;

    private SwipeRefreshLayout mSwipeContainer;
    private RecyclerView mRecyclerHistoryContent;
    public ArrayList<ReceiptHistory> historyList = new ArrayList<ReceiptHistory>();
    private ReceiptHistoryArrayAdapter historyAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Gate the scroll listener: mIsLoading is true while a page request runs, and mIsLastPage
     * becomes true once a request returns an empty page; refresh clears mIsLastPage.
     */
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    private int PAGE_SIZE = 10; //let say page size is 10 item
    /**
     * Next page to request; reset to 1 by refresh and incremented only after a non-empty page is
     * added.
     */
    private int PAGE_NO = 1; // page 1

    /**
     * Scroll snapshot rewritten by the scroll listener on each scroll event.
     */
    int totalItemCount, visibleItemCount, firstVisibleItemPosition;
    private int lastx = 0;
    private int lasty = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance only wraps it.
     */
    public WalletReceiptFragment() {
    }

    public static WalletReceiptFragment newInstance() {
        return new WalletReceiptFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_receipt, container, false);
        // The inflated view's context is kept for toasts, Picasso and the adapter, so the methods
        // that use it can only run after onCreateView.
        context = rootView.getContext();
        initializeLayout(rootView);
        return rootView;
    }

    private void initializeLayout(View view){
        progressBar = view.findViewById(R.id.progress_bar);

        mImgProgram = view.findViewById(R.id.imgProgram);
        mTxtProgramCustomerName = view.findViewById(R.id.txtProgramCustomerName);
        mTxtProgramExpire = view.findViewById(R.id.txtProgramExpire);

        mLayoutPoints = view.findViewById(R.id.layoutPoints);
        mTxtPoints = view.findViewById(R.id.txtPoints);
        mLabelPoints =  view.findViewById(R.id.labelPoints);
        mLayoutBalance = view.findViewById(R.id.layoutBalance);
        mTxtBalance = view.findViewById(R.id.txtBalance);
        mLabelBalance =  view.findViewById(R.id.labelBalance);

        mButtonTabScanReceipt = view.findViewById(R.id.buttonTabScanReceipt);
        mLabelTabScanReceipt = view.findViewById(R.id.labelTabScanReceipt);
        mButtonTabReceiptHistory = view.findViewById(R.id.buttonTabReceiptHistory);
        mLabelTabReceiptHistory = view.findViewById(R.id.labelTabReceiptHistory);

        rlWrapper  = view.findViewById(R.id.rl_wrapper);

        mLayoutScanReceipt = view.findViewById(R.id.layoutScanReceipt);
        mLabelDescScanReceipt = view.findViewById(R.id.labelDescScanReceipt);
        mImgReceipt = view.findViewById(R.id.imgReceipt);
        mLabelScanReceiptDesc1 = view.findViewById(R.id.labelScanReceiptDesc1);
        mLabelScanReceiptDesc2 = view.findViewById(R.id.labelScanReceiptDesc2);
        mLabelScanReceiptDesc2sub = view.findViewById(R.id.labelScanReceiptDesc2sub);
        mLabelScanReceiptDesc3 = view.findViewById(R.id.labelScanReceiptDesc3);
        mLabelScanReceiptDesc3sub = view.findViewById(R.id.labelScanReceiptDesc3sub);
        mButtonTakePhoto = view.findViewById(R.id.buttonTakePhoto);
        mLabelButtonTakePhoto = view.findViewById(R.id.labelButtonTakePhoto);
        mButtonChooseGallery = view.findViewById(R.id.buttonChooseGallery);
        mLabelButtonChooseGallery = view.findViewById(R.id.labelButtonChooseGallery);
        mLayoutReceiptHistory = view.findViewById(R.id.layoutReceiptHistory);
        mLabelDescReceiptHistory = view.findViewById(R.id.labelDescReceiptHistory);

        mButtonTabScanReceipt.setOnClickListener(v -> showScanReceiptLayout());

        mButtonTabReceiptHistory.setOnClickListener(v -> showReceiptHistoryLayout());

        // uploadMode records which action was asked for, because the permission answer arrives
        // later in onRequestPermissionsResult and must choose camera (1) or gallery (2) from it.
        mButtonTakePhoto.setOnClickListener(v -> {
            uploadMode = 1;
            requestPermissionBundle();
        });

        mButtonChooseGallery.setOnClickListener(v -> {
            uploadMode = 2;
            requestPermissionBundle();
        });

        // Tapping the history description opens a mail chooser addressed to the support mailbox.
        mLabelDescReceiptHistory.setOnClickListener(v -> emailSupport("support@acme.example"));

        //smallImage
        mTxtCardTitle = view.findViewById(R.id.txtCardTitle);
        // Title and small logo start hidden; applyContentData shows them only when the program's
        // display flags equal "1".
        mTxtCardTitle.setVisibility(View.GONE);

        mImgSmallLogo = view.findViewById(R.id.imgSmallLogo);
        mImgSmallLogo.setVisibility(View.GONE);


        //data
        applyContentData(view);

        //active tab
        if(activeTab == 1){
            // activeTab is 1 on a fresh instance, so the scan tab shows first; the history list is
            // still loaded by the delayed refresh from prepareHistoryReceiptLayout.
            showScanReceiptLayout();
        }else{
            showReceiptHistoryLayout();
        }
    }

    /**
     * Fills the card header from SELECTEDPROGRAM and decides which summary request to start. It
     * wires the history list first, since prepareHistoryReceiptLayout sets up the views that
     * refresh and fetchAsyncData use.
     */
    private void applyContentData(View view){
        //history receipt layout
        prepareHistoryReceiptLayout(view);

        showPoints = false;
        showBalance = false;

        mTxtProgramCustomerName.setText(CONSUMER_Name);
        if (!StringUtil.checkEmptyNullNone(SELECTEDPROGRAM.getProgramExpiryDate())) {
            // The last four characters decide: an expiry such as "31/12/2099" ends in "2099" and
            // shows the lifetime text instead of the date.
            Boolean isLifetime = SELECTEDPROGRAM.getProgramExpiryDate().substring(SELECTEDPROGRAM.getProgramExpiryDate().length() - 4).equalsIgnoreCase("2099") ? true : false;
            if (isLifetime) {
                mTxtProgramExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
            } else {
                mTxtProgramExpire.setText(getString(R.string.expiry_message, SELECTEDPROGRAM.getProgramExpiryDate()));
            }
        }

        // set text color
        int redValue = 0;
        int greenValue = 0;
        int blueValue = 0;

        // Text color defaults to black, rgb(0,0,0), when the program has no color string;
        // otherwise the getRGBValues list is read as red, green and blue at indexes 0, 1 and 2.
        String textColor = SELECTEDPROGRAM.getProgramTextColor();
        if(textColor != null && !textColor.isEmpty()) {
            List<Integer> colorCodes = ImageUtilities.getRGBValues(textColor);
            redValue = colorCodes.get(0);
            greenValue = colorCodes.get(1);
            blueValue = colorCodes.get(2);
        }

        mTxtProgramCustomerName.setTextColor(Color.rgb(redValue, greenValue, blueValue));
        mTxtProgramExpire.setTextColor(Color.rgb(redValue, greenValue, blueValue));

        if (!StringUtil.checkEmptyNullNone(SELECTEDPROGRAM.getMerchantLogoURL())) {
            // The logo is loaded whenever a URL exists, but shown only when the display flag is
            // "1".
            Picasso.with(context).load(SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);
            if (SELECTEDPROGRAM.getDisplayLogoFlag().trim().equalsIgnoreCase("1")){
                mImgSmallLogo.setVisibility(View.VISIBLE);
            }
        }

        if (SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            mTxtCardTitle.setVisibility(View.VISIBLE);
            mTxtCardTitle.setTextColor(Color.rgb(redValue, greenValue, blueValue));
            mTxtCardTitle.setText(SELECTEDPROGRAM.getProgramTitle());
        }

        if (!StringUtil.checkEmptyNullNone(SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
            // Program type 3 gets a different corner radius for the background image; the same
            // type also skips the points and balance requests below.
            if (SELECTEDPROGRAM.getProgramType() == 3) {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            } else {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }

            Picasso.with(context).load(SELECTEDPROGRAM.getProgramBackgroundImgURL()).fit().into(mImgProgram);
        }

        // Preset from the program; getPoints overwrites it once the server answers.
        mTxtPoints.setText(SELECTEDPROGRAM.getProgramPoints());

        // Both summary layouts are hidden first, and getBalance or getPoints reveals its own
        // layout in its success callback. Category 5 fetches the balance; 6, 7, 10, 15 and 16
        // fetch points; any other category, or type 3, just hides the progress bar.
        if(SELECTEDPROGRAM.getProgramType() != 3) {
            int programSubType = SELECTEDPROGRAM.getProgramCategory();
            Timber.d("program type: %d", programSubType);

            if (programSubType == 5) {
                hideViews();
                getBalance();
            } else if (programSubType == 6 || programSubType == 7 || programSubType == 10
                    || programSubType == 15 || programSubType == 16) {
                hideViews();
                getPoints();
            } else {
                hideViews();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            hideViews();
        }
    }

    private void hideViews(){
        mLayoutBalance.setVisibility(View.GONE);
        mLayoutPoints.setVisibility(View.GONE);
    }

    /**
     * Only switches visibility and tab colors; unlike the history tab, it starts no request.
     */
    private void showScanReceiptLayout(){
        activeTab = 1;

        mLayoutScanReceipt.setVisibility(View.VISIBLE);
        mLayoutReceiptHistory.setVisibility(View.GONE);

        mButtonTabScanReceipt.setBackgroundColor(getResources().getColor(R.color.background_light));
        mButtonTabReceiptHistory.setBackgroundColor(getResources().getColor(R.color.lightgray));
    }

    /**
     * Each switch to history restarts paging from page 1 and reloads through refresh.
     */
    private void showReceiptHistoryLayout(){
        activeTab = 2;

        mLayoutScanReceipt.setVisibility(View.GONE);
        mLayoutReceiptHistory.setVisibility(View.VISIBLE);

        mButtonTabScanReceipt.setBackgroundColor(getResources().getColor(R.color.lightgray));
        mButtonTabReceiptHistory.setBackgroundColor(getResources().getColor(R.color.background_light));

        PAGE_NO = 1;
        historyList.clear();
        lastx = 0;
        lasty = 0;
        refresh();
    }

    /**
     * The image is not in the intent: the confirm screen gets only uploadMode, so
     * CommonUtil.RECEIPT_TOUPLOAD must already be set, as handleSelectedImage does.
     */
    private void navigateToReceiptConfirm(){
        Intent intent = new Intent(context, WalletReceiptConfirmActivity.class);
        intent.putExtra("uploadMode", uploadMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void emailSupport(String to) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

        // The catch shows a toast when no activity can take the send intent.
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
        catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the pull-to-refresh container, the list's layout manager and the paging scroll
     * listener, then schedules the first load.
     */
    private void prepareHistoryReceiptLayout(View view) {
        //SwipeContainer
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerHistory);
        mSwipeContainer.setColorSchemeColors(getResources().getColor(R.color.poketred), getResources().getColor(R.color.poketblue), getResources().getColor(R.color.poketpurple));

        mRecyclerHistoryContent = view.findViewById(R.id.recyclerLayoutHistory);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerHistoryContent.setLayoutManager(mLayoutManager);

        //SwipeContainer
        mSwipeContainer.setOnRefreshListener(() -> {
            // A pull resets paging the same way the history tab does; refresh then replaces
            // historyList with a new list anyway.
            PAGE_NO = 1;
            historyList.clear();
            lastx = 0;
            lasty = 0;
            refresh();
        });

        // RecyclerView Content
        mRecyclerHistoryContent.postDelayed(() -> {
                // The first page loads 500 ms after setup, posted on the list view's queue,
                // whichever tab is active.
                refresh();
        }, 500L);
        mRecyclerHistoryContent.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    /**
     * Loads the next page when the last item comes into view. Example: with 10 items, 4 visible
     * children and the first visible at position 6, 4 + 6 >= 10, so fetchAsyncData(PAGE_NO) runs
     * unless a load is running or the last page was reached.
     */
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        private Integer visibleThreshold = 1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

            // load the next page once the end of the list is reached
            if (!mIsLoading && !mIsLastPage) {
                // findFirstVisibleItemPosition returns -1 when no item is laid out, which the
                // second test rejects.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= historyList.size()) {
                    fetchAsyncData(PAGE_NO);
                    lastx = mRecyclerHistoryContent.getScrollX();
                    lasty = mRecyclerHistoryContent.getScrollY();
                }
            }
        }
    };

    /**
     * Starts the list over: a new list and adapter replace the old ones, so earlier pages
     * disappear, and mIsLastPage is cleared before page 1 is fetched.
     */
    private void refresh() {
        PAGE_NO = 1;
        mIsLastPage = false;
        historyList = new ArrayList<ReceiptHistory>();
        historyAdapter = new ReceiptHistoryArrayAdapter(context, historyList);
        mRecyclerHistoryContent.setAdapter(historyAdapter);
        fetchAsyncData(PAGE_NO);
    }

    private void fetchAsyncData(Integer page_no){
        // Unless the program's getSroSettings() equals "1", nothing is fetched and only the
        // spinner is stopped.
        if(SELECTEDPROGRAM.getSroSettings().equals("1")){
            if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                // Offline: the current list is reattached and the spinner stopped. mIsLoading and
                // PAGE_NO are not touched, so a later trigger asks for the same page.
                historyAdapter = new ReceiptHistoryArrayAdapter(context, historyList);
                mRecyclerHistoryContent.setAdapter(historyAdapter);
                mSwipeContainer.setRefreshing(false);
            }else{
                mIsLoading = true;
                int actionEvent = 1;

                String merchantID = SELECTEDPROGRAM.getMerchantID();
                String programID = SELECTEDPROGRAM.getProgramID();
                String memberID = SELECTEDPROGRAM.getMemberID();
                String countryIndex = SELECTEDPROGRAM.getCountryIndex();

                ReceiptHistoryAsyncTask taskReceiptList = new ReceiptHistoryAsyncTask(countryIndex, actionEvent, merchantID, programID, memberID, page_no);
                taskReceiptList.execute(ConsumerUrl.SRORECEIPTHISTORY_URL);

                String result = "";
                try {
                    // get() waits on this thread for the task's result, so the page is added
                    // before this method returns and mIsLoading goes back to false right after.
                    result = taskReceiptList.get();
                    if (result != null) {
                        ArrayList<ReceiptHistory> tempArray = taskReceiptList.getReceiptHistoryList(result);
                        // A non-empty page is appended and PAGE_NO advances; an empty page marks
                        // the last page, so the scroll listener stops asking. A null result
                        // changes neither, so the same page is requested on the next trigger.
                        if(tempArray.size() > 0){
                            historyAdapter.addAll(tempArray);
                            mSwipeContainer.setRefreshing(false);
                            PAGE_NO++;//increate page_no
                        } else {
                            mSwipeContainer.setRefreshing(false);
                            mIsLastPage = true;
                        }
                    } else {
                        mSwipeContainer.setRefreshing(false);
                    }
                    mIsLoading = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mIsLoading = false;
                    mSwipeContainer.setRefreshing(false);
                    Toast.makeText(context, "Unable to load receipt history. Please try again.", Toast.LENGTH_SHORT).show();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    mIsLoading = false;
                    mSwipeContainer.setRefreshing(false);
                    Toast.makeText(context, "Unable to load receipt history. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            mSwipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the photo was written to the file behind the fileUri set in takePhoto, so
        // the intent data are not read.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                handleSelectedImage();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, "Capture cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Our 'Scan Receipt' function is not working properly at the moment, please capture the receipt using your phone camera and upload it by selecting the 'Upload from Gallery' function.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                fileUri = data.getData();

                // Gallery result: the picked content Uri is turned into a path string by
                // RealPathUtil, with one helper below API 19 and another from 19 on. The string is
                // parsed back into a Uri so handleSelectedImage can take its path.
                if (Build.VERSION.SDK_INT < 19){
                    fileUri = Uri.parse(RealPathUtil.getRealPathFromURI_API11to18(getContext(), data.getData()));
                } else {
                    fileUri = Uri.parse(RealPathUtil.getRealPathFromURI_API19(getContext(), data.getData()));
                }
                handleSelectedImage();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, "Choose cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Create a file Uri for saving an image */
    private Uri getOutputMediaFileUri(int type){
        // Returns null when no file path can be prepared; takePhoto checks for that.
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /** Create a File for saving an image */
    private File getOutputMediaFile(int type){
        // Builds a timestamped path in a subfolder of the shared Pictures directory, creating the
        // folder if needed. It returns null if the folder cannot be made or the type is not
        // MEDIA_TYPE_IMAGE; the file itself is not created here.
        File file = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Acme");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The timestamp follows yyyyMMdd_HHmmss, so the name has the form IMG_<date>_<time>.jpg,
        // and the same name is kept in the static filename.
        if (type == MEDIA_TYPE_IMAGE){
            file = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

            filename = "IMG_"+timeStamp+".jpg";
        }

        return file;
    }

    /*
     * for result from either gallery or camera
     * */
    public void handleSelectedImage() {
        // Works for both sources because fileUri holds a path-style Uri either way. The filename
        // is the last path segment: for /a/b/receipt.jpg it is receipt.jpg. The File is shared
        // through CommonUtil.RECEIPT_TOUPLOAD before the confirm screen opens.
        if(fileUri != null){
            filename = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/") + 1);
            CommonUtil.RECEIPT_TOUPLOAD = new File(fileUri.getPath());
            navigateToReceiptConfirm();
        } else {
            Toast.makeText(context, "Oops, there is an error in the image file. Please submit invoice using \"Choose from Gallery\" instead.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The points layout is shown on any success reply, but the value is set only when results[0]
     * is "true". results[2] holds a value and a kind separated by ';'. For "120;15", 120 is shown,
     * and because the kind is 15 or 16 the points label is hidden.
     */
    private void getPoints() {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            MemberCardPointsVisitsAsyncTask taskPoints = new MemberCardPointsVisitsAsyncTask(SELECTEDPROGRAM.getCountryIndex(), SELECTEDPROGRAM.getProgramID(), SELECTEDPROGRAM.getMerchantID(), SELECTEDPROGRAM.getMemberID(), new MemberCardPointsVisitsAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    mLayoutPoints.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    if (results.size() > 0) {
                        if (results.get(0).equalsIgnoreCase("true")) {
                            String[] splitPoints = results.get(2).split(";");
                            Timber.d("points: 0 -> %s, 1 -> %s", splitPoints[0], splitPoints[1]);

                            if (splitPoints[1].equalsIgnoreCase("15")
                                    || splitPoints[1].equalsIgnoreCase("16")) {
                                mTxtPoints.setText(splitPoints[0]);
                                mLabelPoints.setVisibility(View.GONE);
                            } else {
                                mTxtPoints.setText(splitPoints[0]);
                                mLabelPoints.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Errors are only logged and the progress bar is hidden; the points layout
                    // stays hidden.
                    Timber.e(error);
                    progressBar.setVisibility(View.GONE);
                }
            });
            taskPoints.execute(ConsumerUrl.MEMBERCARDPOINTS_URL);
        } else {
            // Offline: the progress bar is hidden and the points layout stays hidden.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as getPoints, for a balance: the layout is shown on success, and results[2] is
     * displayed as is when results[0] is "true".
     */
    private void getBalance() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            StoredCardBalanceAsyncTask taskBalance = new StoredCardBalanceAsyncTask(SELECTEDPROGRAM.getCountryIndex(), SELECTEDPROGRAM.getProgramID(), SELECTEDPROGRAM.getMerchantID(), SELECTEDPROGRAM.getMemberID(), new StoredCardBalanceAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    mLayoutBalance.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (results.size() > 0) {
                        if (results.get(0).equalsIgnoreCase("true")) {
                            mTxtBalance.setText(results.get(2));
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                    progressBar.setVisibility(View.GONE);
                }
            });
            taskBalance.execute(ConsumerUrl.STOREDCARDBALANCE_URL);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Goes straight to the camera or gallery when both permissions are already granted. Otherwise
     * the rationale check on CAMERA decides whether an indefinite Snackbar asks first, with its OK
     * button making the request; either way the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissionBundle() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
             && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(uploadMode == 1) {
                takePhoto();
            } else if (uploadMode == 2) {
                choosePhoto();
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                Snackbar.make(rlWrapper, "Enable all permissions to Capture and Upload photo", Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", view -> {
                            requestPermissions(PERMISSIONS_BUNDLE, REQUEST_CODE_PERMISSION);
                        })
                        .show();
            } else {
                requestPermissions(PERMISSIONS_BUNDLE, REQUEST_CODE_PERMISSION);
            }
        }
    }

    private void takePhoto(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri keeps the file form for reading the path back in handleSelectedImage. The camera
        // gets a FileProvider content Uri for the same file plus write permission; the authority
        // string must match a provider declared for this app.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            Toast.makeText(context, "Unable to prepare a file for the photo. Please use \"Choose from Gallery\" instead.", Toast.LENGTH_LONG).show();
            return;
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                "com.quasario.consumer.fileprovider", new File(fileUri.getPath())));
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    private void choosePhoto(){
        // Picks from external image content; the result arrives under SELECT_FILE.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"),SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isGranted starts false, so an empty grantResults array, as when the request is
        // interrupted, counts as denied. The loop stops at the first denial, so every permission
        // must be granted.
        boolean isGranted = false;
        if (requestCode == REQUEST_CODE_PERMISSION) {
            for (int grantResult : grantResults) {
                isGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
                if (!isGranted) {
                    break;
                }
            }

            // On grant, the uploadMode chosen before the request picks the action.
            if (isGranted) {
                //take photo
                if(uploadMode == 1)
                    takePhoto();
                //choose photo
                else if(uploadMode == 2)
                    choosePhoto();
            } else {
                //Permission Denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If a rationale would still be shown for either permission, the Snackbar
                    // offers to ask again; otherwise only a toast is shown.
                    Snackbar.make(rlWrapper, "Enable all permissions to Capture and Upload photo", Snackbar.LENGTH_INDEFINITE)
                            .setAction(getResources().getString(R.string.text_ok), v -> {
                                requestPermissions(PERMISSIONS_BUNDLE, REQUEST_CODE_PERMISSION);
                            })
                            .show();
                } else {
                    Toast.makeText(getActivity(), "Please enable permissions to Capture or Choose photo", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
