/*
 * Shows one wallet program's detail screen. It has five pages in a pager, switched by a bottom
 * bar, and three bar actions: gift the program to a friend, share it by SMS, email or Facebook,
 * and delete it. The program comes from the shared CommonUtil.SELECTEDPROGRAM, which decides which
 * bar buttons appear and supplies the IDs sent with the delete and gift requests. Both network
 * actions run in async tasks whose callbacks close a progress dialog and then either finish with
 * RESULT_OK, open the friend screen or show an alert. While resumed, the activity listens for a
 * local notification broadcast, and callPNS turns each notification result into a transaction
 * screen, a plain alert, or an alert whose dismissal finishes, resyncs, opens the store or signs
 * out.
 */
package com.quasario.consumer.wallettab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.base.Splitter;
import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.MyPagerAdapter;
import com.quasario.consumer.NotificationManager;
import com.quasario.consumer.R;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.MessageUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.adapter.CustomViewPager;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.task.DeleteProgramAsyncTask;
import com.quasario.consumer.utilities.task.LogoutAsyncTask;
import com.quasario.consumer.utilities.task.SendGiftAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements the three fragment listener interfaces so the hosted pages can close this screen;
 * both onRedeemSuccess and onSuccessDeleteProgram simply call finish().
 */
public class WalletContentDetailsActivity extends AppCompatActivity implements
        WalletRewardsFragment.RewardListener,
        WalletBalanceFragment.BalanceListener,
        WalletQRCodeFragment.QrCodeListener {

    /**
     * Application context rather than the activity; signOut uses it to open the shared
     * preferences.
     */
    private Context context;

    /**
     * Created first in onCreate; onActivityResult forwards every result to it, which is how the
     * callback registered in sharePhotoToFbWall receives onSuccess, onCancel or onError.
     */
    private CallbackManager callbackManager;

    /**
     * Bar button containers: the first five switch to pager pages 0 to 4 and the last three run
     * actions; setupBottomBar shows or hides each from the program's flags.
     */
    private RelativeLayout mLayoutTabButtonReceipt;
    private RelativeLayout mLayoutTabButtonQRCode;
    private RelativeLayout mLayoutTabButtonBalance;
    private RelativeLayout mLayoutTabButtonRewards;
    private RelativeLayout mLayoutTabButtonDetails;
    private RelativeLayout mLayoutTabButtonToFriend;
    private RelativeLayout mLayoutTabButtonShare;
    private RelativeLayout mLayoutTabButtonDelete;

    /**
     * Icons of the five page tabs; the activated state marks the selected one.
     */
    private ImageView mTabButtonReceipt;
    private ImageView mTabButtonQRCode;
    private ImageView mTabButtonBalance;
    private ImageView mTabButtonRewards;
    private ImageView mTabButtonDetails;

    /**
     * Tab titles, recoloured between the highlight and normal colours as the selection moves.
     */
    private TextView mTabButtonReceiptTitle;
    private TextView mTabButtonQRCodeTitle;
    private TextView mTabButtonBalanceTitle;
    private TextView mTabButtonRewardsTitle;
    private TextView mTabButtonDetailsTitle;


    /**
     * Holds five fragments in the order that tab indexes 0 to 4 refer to.
     */
    private CustomViewPager mConsumerTabViewPager;

    /**
     * Tab last highlighted, read by setCurrentTab to un-highlight it. Being static, it is shared
     * by all instances and keeps its value after this screen closes, so a new instance starts from
     * the tab last chosen in an earlier one.
     */
    private static int previousSelectedTab = 0;

    /**
     * Request code for WalletToFriendActivity, matched in onActivityResult.
     */
    private static final int RC_FRIEND = 478;

    /**
     * Holds only the most recently shown dialog; showProgressDialog replaces it on each call.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_wallet_detail);
        context = getApplicationContext();
        setupToolbar();
        // Views must be looked up before setupViewPager and setupBottomBar, which both read the
        // fields initViews fills.
        initViews();

        setupViewPager(mConsumerTabViewPager);

        // With no selected program, the bar keeps the layout's default visibilities and no tab is
        // selected here.
        if (CommonUtil.SELECTEDPROGRAM != null) {
            // addBottomBarItem always returns eight flags, so the isEmpty check passes whenever a
            // program is set.
            List<Integer> items = addBottomBarItem(CommonUtil.SELECTEDPROGRAM);
            if (!items.isEmpty()) {
                setupBottomBar(items);
            }
        }

        // The index passed to setCurrentTab must match the page order added in setupViewPager.
        mLayoutTabButtonReceipt.setOnClickListener(v -> setCurrentTab(0));
        mLayoutTabButtonQRCode.setOnClickListener(v -> setCurrentTab(1));
        mLayoutTabButtonBalance.setOnClickListener(v -> setCurrentTab(2));
        mLayoutTabButtonRewards.setOnClickListener(v -> setCurrentTab(3));
        mLayoutTabButtonDetails.setOnClickListener(v -> setCurrentTab(4));
        // The three action buttons run their action without changing the page.
        mLayoutTabButtonToFriend.setOnClickListener(v -> sendGift());
        mLayoutTabButtonShare.setOnClickListener(v -> showShareBottomDialog());
        mLayoutTabButtonDelete.setOnClickListener(v -> showDeleteLayout());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so notification broadcasts are handled only
        // while this screen is in the foreground.
        IntentFilter filter = new IntentFilter("com.quasario.consumer.NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // The flag is cleared before calling, so a pending notification check requested elsewhere
        // runs once, when this screen resumes.
        if (CommonUtil.CALLPNS) {
            CommonUtil.CALLPNS = false;
            callPNS();
        }
        // Another screen can request that this one close; clearing the flag first keeps it from
        // closing a later instance too.
        if (CommonUtil.CLOSEWALLETDETAILS) {
            CommonUtil.CLOSEWALLETDETAILS = false;
            finish();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the Facebook SDK comes first so share callbacks fire; the friend check
        // below is independent of it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // When the friend screen returns RESULT_OK, this screen passes RESULT_OK to its own caller
        // and closes.
        if (requestCode == RC_FRIEND && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title is blanked; the merchant name is shown in the separate
        // txtActivityTitle view instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        if (CommonUtil.SELECTEDPROGRAM != null) {
            mTxtActivityTitle.setText(CommonUtil.SELECTEDPROGRAM.getMerchantName());
        }
        // The navigation arrow behaves like the back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void initViews() {
        mConsumerTabViewPager = findViewById(R.id.container_walletdetails);

        mLayoutTabButtonReceipt = findViewById(R.id.layoutTabButtonReceipt);
        mLayoutTabButtonQRCode = findViewById(R.id.layoutTabButtonQRCode);
        mLayoutTabButtonBalance = findViewById(R.id.layoutTabButtonBalance);
        mLayoutTabButtonRewards = findViewById(R.id.layoutTabButtonRewards);
        mLayoutTabButtonDetails = findViewById(R.id.layoutTabButtonDetails);

        mLayoutTabButtonToFriend = findViewById(R.id.layoutTabButtonToFriend);
        mLayoutTabButtonShare = findViewById(R.id.layoutTabButtonShare);
        mLayoutTabButtonDelete = findViewById(R.id.layoutTabButtonDelete);

        mTabButtonReceipt = findViewById(R.id.tabButtonReceipt);
        mTabButtonQRCode = findViewById(R.id.tabButtonQRCode);
        mTabButtonBalance = findViewById(R.id.tabButtonBalance);
        mTabButtonRewards = findViewById(R.id.tabButtonRewards);
        mTabButtonDetails = findViewById(R.id.tabButtonDetails);

        mTabButtonReceiptTitle = findViewById(R.id.tabButtonReceiptTitle);
        mTabButtonQRCodeTitle = findViewById(R.id.tabButtonQRCodeTitle);
        mTabButtonBalanceTitle = findViewById(R.id.tabButtonBalanceTitle);
        mTabButtonRewardsTitle = findViewById(R.id.tabButtonRewardsTitle);
        mTabButtonDetailsTitle = findViewById(R.id.tabButtonDetailsTitle);
    }

    private void setupBottomBar(List<Integer> items) {
        // items holds one 0/1 flag per slot in fixed order: 0 receipt, 1 QR, 2 balance, 3 rewards,
        // 4 details, 5 send to friend, 6 share, 7 delete. A list shorter than eight makes get
        // throw IndexOutOfBoundsException.
        if (items.get(0) == 1) {
            mLayoutTabButtonReceipt.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonReceipt.setVisibility(View.GONE);
        }

        if (items.get(1) == 1) {
            mLayoutTabButtonQRCode.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonQRCode.setVisibility(View.GONE);
        }

        if (items.get(2) == 1) {
            mLayoutTabButtonBalance.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonBalance.setVisibility(View.GONE);
        }

        if (items.get(3) == 1) {
            mLayoutTabButtonRewards.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonRewards.setVisibility(View.GONE);
        }

        if (items.get(4) == 1) {
            mLayoutTabButtonDetails.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonDetails.setVisibility(View.GONE);
        }
        if (items.get(5) == 1) {
            mLayoutTabButtonToFriend.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonToFriend.setVisibility(View.GONE);
        }

        if (items.get(6) == 1) {
            mLayoutTabButtonShare.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonShare.setVisibility(View.GONE);
        }

        if (items.get(7) == 1) {
            mLayoutTabButtonDelete.setVisibility(View.VISIBLE);
        } else {
            mLayoutTabButtonDelete.setVisibility(View.GONE);
        }

        // select the first visible tab
        for (int i = 0; i < items.size(); i++) {
            // Selects the first slot whose flag is 1. With addBottomBarItem's flags, slot 1 (QR)
            // is always 1, so this selects 0 when receipts are shown and 1 otherwise; for example
            // [0,1,0,1,1,0,1,1] selects tab 1.
            int index = items.get(i);
            if (index == 1) {
                setCurrentTab(i);
                break;
            }
        }
    }

    private void setupViewPager(CustomViewPager viewPager) {
        // Fragments are added in slot order, so adapter positions 0 to 4 line up with the tab
        // indexes used by setCurrentTab.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        myPagerAdapter.add(WalletReceiptFragment.newInstance(), getString(R.string.wallet_receipt_title));
        myPagerAdapter.add(WalletQRCodeFragment.newInstance(), getString(R.string.wallet_qr_title));
        myPagerAdapter.add(WalletBalanceFragment.newInstance(), getString(R.string.wallet_balance_title));
        myPagerAdapter.add(WalletRewardsFragment.newInstance(), getString(R.string.wallet_rewards_title));
        myPagerAdapter.add(WalletProgramDetailsFragment.newInstance(), getString(R.string.wallet_details_title));

        viewPager.setAdapter(myPagerAdapter);
        // Keeps only the pages beside the current one alive; farther pages may have their views
        // destroyed and rebuilt when revisited.
        viewPager.setOffscreenPageLimit(1);
        // Page changes made in this class come from setCurrentTab, which jumps with smooth
        // scrolling off.
        viewPager.setSwipeEnabled(false);
    }

    private void setCurrentTab(int selectedTab) {
        // Stored in CommonUtil before any check, even for indexes outside 0 to 4.
        CommonUtil.CONSUMERWALLETDETAILSCURRENTTAB = selectedTab;
        // First the previous tab loses its highlight, then the new one gains it and the pager
        // moves. For example, with previous 0 and selected 3, the receipt icon is deactivated and
        // its title set to the normal colour; the pager jumps to page 3; the rewards tab is
        // highlighted; previousSelectedTab becomes 3.
        if (previousSelectedTab == 0) {
            mTabButtonReceipt.setActivated(false);
            mTabButtonReceiptTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 1) {
            mTabButtonQRCode.setActivated(false);
            mTabButtonQRCodeTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 2) {
            mTabButtonBalance.setActivated(false);
            mTabButtonBalanceTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 3) {
            mTabButtonRewards.setActivated(false);
            mTabButtonRewardsTitle.setTextColor(getNormalColor());
        } else if (previousSelectedTab == 4) {
            mTabButtonDetails.setActivated(false);
            mTabButtonDetailsTitle.setTextColor(getNormalColor());
        }
        // Only indexes 0 to 4 move the pager; any other value changes no page or highlight but
        // still becomes previousSelectedTab.
        if (selectedTab == 0) {
            mConsumerTabViewPager.setCurrentItem(selectedTab, false);
            mTabButtonReceipt.setActivated(true);
            mTabButtonReceiptTitle.setTextColor(getHighLightColor());
        } else if (selectedTab == 1) {
            mConsumerTabViewPager.setCurrentItem(selectedTab, false);
            mTabButtonQRCode.setActivated(true);
            mTabButtonQRCodeTitle.setTextColor(getHighLightColor());
        } else if (selectedTab == 2) {
            mConsumerTabViewPager.setCurrentItem(selectedTab, false);
            mTabButtonBalance.setActivated(true);
            mTabButtonBalanceTitle.setTextColor(getHighLightColor());
        } else if (selectedTab == 3) {
            mConsumerTabViewPager.setCurrentItem(selectedTab, false);
            mTabButtonRewards.setActivated(true);
            mTabButtonRewardsTitle.setTextColor(getHighLightColor());
        } else if (selectedTab == 4) {
            mConsumerTabViewPager.setCurrentItem(selectedTab, false);
            mTabButtonDetails.setActivated(true);
            mTabButtonDetailsTitle.setTextColor(getHighLightColor());
        }
        previousSelectedTab = selectedTab;
    }

    private int getHighLightColor() {
        // Resolves the colour from resources on each call, with the activity as context so
        // theme-dependent values apply.
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    private int getNormalColor() {
        return ContextCompat.getColor(this, R.color.textcolor_normal);
    }

    private List<Integer> addBottomBarItem(Program program) {
        // Builds eight 0/1 flags in the slot order setupBottomBar reads; QR, details, share and
        // delete are always 1.
        List<Integer> items = new ArrayList<>();
        //receipt
        if (program.getSroSettings().equals("1")) {
            items.add(1);
        } else {
            items.add(0);
        }
        //qr
        items.add(1);
        //balance
        int programSubType = program.getProgramCategory();
        if (programSubType == 5) {
            items.add(1);
        } else if (programSubType == 4 || programSubType == 11 || programSubType == 12) {
            items.add(0);
        } else {
            items.add(0);
        }

        //rewards
        if (programSubType == 6 || programSubType == 7 || programSubType == 10 || programSubType == 15 || programSubType == 16) {
            items.add(1);
        } else if (programSubType == 4 || programSubType == 11 || programSubType == 12) {
            items.add(0);
        } else {
            items.add(0);
        }
        //details
        items.add(1);

        //send to friend
        int programType = program.getProgramType();
        if (programType == 3) {
            items.add(1);
        } else {
            items.add(0);
        }

        //share
        items.add(1);

        //delete
        items.add(1);

        // Example: sro "1", category 6 and type 3 give [1,1,0,1,1,1,1,1], so setupBottomBar shows
        // every button but balance and opens the receipt tab.
        return items;
    }

    private void showShareBottomDialog() {
        // A new sheet is built on each tap; the option views are looked up in the inflated
        // sheetView after show().
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_dialog_share, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout mLayoutShareMessages = sheetView.findViewById(R.id.layoutShareMessages);
        mLayoutShareMessages.setOnClickListener(v -> {
            // Each option dismisses the sheet before starting its share.
            mBottomSheetDialog.dismiss();
            shareSMSFunction();
        });

        LinearLayout mLayoutShareEmail = sheetView.findViewById(R.id.layoutShareEmail);
        mLayoutShareEmail.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            // Requires CommonUtil.SELECTEDPROGRAM to be set. An empty, null or "none" URL does
            // nothing with no message, while an image that fails to load gives a toast.
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
                Bitmap bannerImage = CommonUtil.SELECTEDPROGRAM.loadImage(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());
                if (bannerImage != null) {
                    shareEmail(bannerImage);
                } else {
                    showShortToast("Something went wrong...");
                }
            }
        });

        LinearLayout mLayoutShareFacebook = sheetView.findViewById(R.id.layoutShareFacebook);
        mLayoutShareFacebook.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            // Unlike email, this path gives no message when the URL is empty or the image is null.
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
                Bitmap image = CommonUtil.SELECTEDPROGRAM.loadImage(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());
                if (image != null) {
                    sharePhotoToFbWall(image);
                }
            }
        });

    }

    private void sharePhotoToFbWall(Bitmap image) {
        // The bitmap is wrapped as a single photo for the Facebook share content.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        ShareDialog shareDialog = new ShareDialog(this);
        // The callback is tied to callbackManager and fires only because onActivityResult forwards
        // results to it.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                showShortToast("Thank you for sharing...");
            }

            @Override
            public void onCancel() {
                showShortToast("cancelled...");
            }

            @Override
            public void onError(FacebookException error) {
                showShortToast("Something went wrong...");
            }
        });
        // If the SDK reports that it cannot show photo content, nothing opens and the user gets no
        // message.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        }
    }

    private void shareEmail(Bitmap bitmap) {
        try {
            // Writes the bitmap to images/image.png in the app cache, overwriting the image from
            // any earlier share. For PNG, which is lossless, the quality value 100 is ignored.
            File cachePath = new File(getCacheDir(), "images");
            //If does not exist, create the images folder
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            // A write failure is only logged; the steps below still run and share whatever file is
            // at that path.
            Timber.e(e.getMessage());
        }


        File imagePath = new File(getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // FileProvider turns the cache file into a content URI. The authority must match a
        // provider declared for the app, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this,
                "com.quasario.consumer.fileprovider", newFile);
        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Referring a rewards card and cool app (Rewards Wallet App)");
            shareIntent.putExtra(Intent.EXTRA_TEXT, MessageUtil.getShareMessage());
            shareIntent.setType("image/png");
            // The chooser lets the user pick the sending app each time.
            startActivity(Intent.createChooser(shareIntent, "Send mail..."));
        }

    }

    private void shareSMSFunction() {
        try {
            // ACTION_VIEW with the mms-sms type opens a messaging app with sms_body prefilled; if
            // no app handles it, ActivityNotFoundException becomes a toast.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body", MessageUtil.getShareMessage());
            startActivity(smsIntent);
        } catch (ActivityNotFoundException anfe) {
            showShortToast("There are no SMS clients installed!");
        }
    }

    private void showDeleteLayout() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Deletion runs only after Yes; No just closes the dialog.
        alertBuilder.setMessage("Are you sure want to delete this?")
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    deleteProgram();
                }).setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void deleteProgram() {
        // Offline, only a toast is shown and no request is sent.
        boolean isInternetConnected = ConnectionUtil.isInternetConnected(this);
        if (isInternetConnected) {
            showProgressDialog("Deleting...");
            // The country index defaults to 0 when the stored value is empty, null or "none"; a
            // non-numeric value makes parseInt throw NumberFormatException, which is not caught
            // here.
            int countryIndex = 0;
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getCountryIndex())) {
                countryIndex = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            }
            String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();

            String memberIDorSerialNo;
            // Type 3 programs are identified by serial number, all others by member ID.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
                memberIDorSerialNo = CommonUtil.SELECTEDPROGRAM.getMemberID();
            } else {
                memberIDorSerialNo = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            }

            String expireDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();

            DeleteProgramAsyncTask taskCard = new DeleteProgramAsyncTask(countryIndex, programID, memberIDorSerialNo, expireDate, 1, new DeleteProgramAsyncTask.Callback() {
                @Override
                public void onSuccess(String result) {
                    cancelProgressDialog();
                    // The local record is removed only when the server answers "true" in any
                    // letter case.
                    if (result.equalsIgnoreCase("true")) {
                        CommonUtil.Database_DeleteProgram(CommonUtil.SELECTEDPROGRAM.getProgramType(), CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                    }
                    // The caller receives RESULT_OK and the screen closes whatever the result
                    // string was.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    // On error the screen stays open and shows the error text in an alert.
                    showAlert(error);
                }
            });
            taskCard.execute(ConsumerUrl.DELETEPROGRAM_URL);
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void sendGift() {
        boolean isInternetConnected = ConnectionUtil.isInternetConnected(this);
        if (isInternetConnected) {
            showProgressDialog("Please wait...");
            int countryIndex = 0;
            if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getCountryIndex())) {
                countryIndex = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            }
            String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            String serialNo = CommonUtil.SELECTEDPROGRAM.getSerialNumber();

            // Sends the country index, the constant 53, the consumer's mobile number, the program
            // ID and the serial number.
            SendGiftAsyncTask taskCard = new SendGiftAsyncTask(countryIndex, 53, CommonUtil.CONSUMER_MobileNo, programID, serialNo, new SendGiftAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    cancelProgressDialog();
                    // A first entry of "true" or "1", in any case, counts as success. Otherwise
                    // the second entry is shown as the message, so a failure response needs at
                    // least two entries.
                    if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                        gotoWalletFriend();
                    } else {
                        showAlert(results.get(1));
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    // Task errors use a one-button dialog from CommonUtil.
                    CommonUtil.AlertDialogOneButton(WalletContentDetailsActivity.this, error, getString(R.string.text_ok));
                }
            });
            taskCard.execute(ConsumerUrl.GIFTPROGRAM_URL);
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void showProgressDialog(String message) {
        // Indeterminate and not cancelable, so the user cannot back out while the task runs; each
        // call replaces the field, so cancelProgressDialog closes only the latest dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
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

    private void gotoWalletFriend() {
        Intent intent = new Intent(this, WalletToFriendActivity.class);
        // The outcome comes back through onActivityResult with RC_FRIEND.
        startActivityForResult(intent, RC_FRIEND);
    }

    @Override
    public void onRedeemSuccess() {
        // A hosted page calls this after a redeem; the screen closes without setting a result.
        finish();
    }

    @Override
    public void onSuccessDeleteProgram() {
        // A hosted page calls this after deleting; like onRedeemSuccess, it closes without setting
        // a result.
        finish();
    }

    private void showShortToast(String message) {
        // Short toast shown with this activity as context.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Active only between onResume and onPause; each broadcast reruns callPNS.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("on receive broadcast receiver called");
            callPNS();
        }
    };

    private void callPNS() {
        Timber.d("on callPNS called");
        // NotificationManager here is the app's own class from com.quasario.consumer, not
        // Android's. process() reports back as a (type, message) pair or an error.
        NotificationManager notification = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);
                if (type.equals("mpt")) {
                    // An "mpt" message carries twelve comma-separated fields, read by position.
                    // For example, "12,Cafe,5.0,1.5,7,Shop,99,2,340,0.0,1,8" gives program 12,
                    // reward 5.0, extra 1.5, queue 2 and outlet 8.
                    List<String> strings = Splitter.on(",").splitToList(message);
                    if (strings != null && strings.size() > 0) {
                        String programId = strings.get(0);
                        String programName = strings.get(1);
                        // Fewer than twelve fields throws IndexOutOfBoundsException, and
                        // non-numeric point or queue fields throw NumberFormatException.
                        Double rewardPoints = Double.parseDouble(strings.get(2));
                        Double extraPoints = Double.parseDouble(strings.get(3));
                        String merchantId = strings.get(4);
                        String merchantName = strings.get(5);
                        String memberId = strings.get(6);
                        int queue = Integer.parseInt(strings.get(7));
                        String transactionId = strings.get(8);
                        Double feedbackPoints = Double.parseDouble(strings.get(9));
                        String countryIndex = strings.get(10);
                        String outletId = strings.get(11);
                        gotoMemberTransaction(programId, programName, rewardPoints, extraPoints, merchantId, merchantName, memberId, queue, transactionId, feedbackPoints, countryIndex, outletId);
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") || type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") || type.equals("bundle_paid_programs") || type.equals("bundlevoucher") || type.equals("sct") || type.equals("package") || type.equals("punch") || type.equals("program_date_update")) {
                    showAlert(message);
                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        });
        notification.process();
    }

    private void gotoMemberTransaction(String programID, String programName, Double rewardPoints, Double fbExtraPoints, String merchantID, String merchantName, String memberID, int queue,
                                       String transactionID, Double feedbackPoints, String countryIndex, String outletID) {

        // A null transaction ID becomes "0" and null feedback points become -1. Since the
        // conditional mixes int and Double, its type is double, so the extra holds -1.0.
        String transactionIdValue = transactionID == null ? "0" : transactionID;
        Double feedbackPointsValue = feedbackPoints == null ? -1 : feedbackPoints;

        // The extra keys used here are the names MemberTransactionActivity receives.
        Intent intent = new Intent(this, MemberTransactionActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("programName", programName);
        intent.putExtra("rewardPoints", rewardPoints);
        intent.putExtra("fbExtraPoints", fbExtraPoints);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("memberID", memberID);
        intent.putExtra("queue", queue);
        intent.putExtra("transactionID", transactionIdValue);
        intent.putExtra("feedbackPoints", feedbackPointsValue);
        intent.putExtra("countryIndex", countryIndex);
        intent.putExtra("outletID", outletID);
        startActivity(intent);
    }

    private void gotoSync() {
        Intent intent = new Intent(this, AutoSyncActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing task, so the sync screen becomes the only
        // activity and this screen is removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void gotoPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the app's store listing; if nothing handles the VIEW intent, the error is only
            // logged.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.quasario.consumer"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e.getMessage());
        }
    }

    private void signOut() {
        // Checks the network through NetworkChecker with the shared connectivity manager; offline,
        // sign-out does nothing and shows no message.
        boolean isConnected = NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager);
        if (isConnected) {
            LogoutAsyncTask taskCard = new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    // Only "1" as the first entry clears the session; any other value, or onError,
                    // leaves the user signed in.
                    if (result.get(0).equals("1")) {
                        // The Facebook session is closed only when the login came through
                        // Facebook.
                        if (CommonUtil.LOGINBYFACEBOOK) {
                            LoginManager.getInstance().logOut();
                        }
                        CommonUtil.LOGINBYFACEBOOK = false;
                        CommonUtil.CONSUMER_ID = 0;
                        CommonUtil.CONSUMER_Email = "";
                        CommonUtil.CONSUMER_Password = "";
                        CommonUtil.CONSUMER_Name = "";
                        CommonUtil.CONSUMER_Gender = "";
                        CommonUtil.CONSUMER_MobileNo = "";
                        CommonUtil.CONSUMER_MobileVerifiedFlag = 0;
                        CommonUtil.CONSUMER_ProfPicURL = "";
                        CommonUtil.WALLETPROGRAMAVAILABILITY = 0;
                        CommonUtil.DEVICE_TOKEN_ID = 0;
                        CommonUtil.DEVICE_TOKEN = "";
                        CommonUtil.inboxCount = 0;

                        // Writes the cleared login state under the shared preferences name;
                        // apply() saves in the background.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("QuasarioSharedPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor;
                        editor = sharedPreferences.edit();
                        editor.putBoolean("LoginStatus", false);
                        editor.putBoolean("LOGINBYFACEBOOK", false);
                        editor.putInt("CONSUMER_ID", 0);
                        editor.putString("CONSUMER_Name", "");
                        editor.putString("CONSUMER_Gender", "");
                        editor.putString("CONSUMER_MobileNo", "");
                        editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
                        editor.putString("CONSUMER_ProfPicURL", "");
                        editor.putInt("DEVICE_TOKEN_ID", 0);
                        editor.putString("DEVICE_TOKEN", "");
                        editor.apply();

                        Intent intent = new Intent(WalletContentDetailsActivity.this, MainActivity.class);
                        // Clearing the task leaves MainActivity as the only screen, so back cannot
                        // return to the wallet.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            });
            taskCard.execute(ConsumerUrl.LOGOUT_URL);
        }
    }

    private void showAlert(String message) {
        // Plain alert whose OK button only closes it.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showAlertWithDismiss(String type, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        // The listener runs however the dialog closes, through OK or the back key, so the
        // follow-up action happens in both cases.
        alertBuilder.setOnDismissListener(dialogInterface -> {
            // vvr closes this screen, walletsync and walletsyncnew open the sync screen,
            // force_update opens the store, and forcelogout signs out.
            switch (type) {
                case "vvr":
                    finish();
                    break;
                case "walletsync":
                case "walletsyncnew":
                    gotoSync();
                    break;
                case "force_update":
                    gotoPlayStore();
                    break;
                case "forcelogout":
                    signOut();
                    break;
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

}
