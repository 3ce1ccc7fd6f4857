/*
 * Hosts a five-tab bottom-bar screen that swaps fragments in one frame, copies the saved sign-in
 * data from shared preferences into CommonUtil's static fields, and reacts to push notifications.
 * A local broadcast, registered only between onResume and onPause, and the onSuccessPns callback
 * both lead to getPushNotification, whose callback routes each message by its type. Transaction
 * messages open MemberTransactionActivity, most others show a dialog and may switch to the wallet
 * tab, and sync, update and logout messages act once their dialog is dismissed. Fragment callbacks
 * switch tabs or update the inbox badge, and signOut clears the cached session before restarting
 * at MainActivity.
 */
package com.quasario.consumer.sample;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.common.base.Splitter;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.MoreFragment;
import com.quasario.consumer.NotificationManager;
import com.quasario.consumer.R;
import com.quasario.consumer.add.AddFragment;
import com.quasario.consumer.add.search.BrowseCardFragment;
import com.quasario.consumer.add.search.BrowseVoucherFragment;
import com.quasario.consumer.browse.BrowseFragment;
import com.quasario.consumer.inbox.InboxFragment;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.LogoutAsyncTask;
import com.quasario.consumer.wallettab.MemberTransactionActivity;
import com.quasario.consumer.wallettab.WalletFragment;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import timber.log.Timber;

/**
 * Serves as the listener for its own bottom bar and for the callbacks of the Add, Browse card,
 * Browse voucher and Inbox fragments, so those fragments can steer the tabs and the badge.
 */
public class SampleActivity extends AppCompatActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener, AddFragment.AddFragmentListener,
        BrowseCardFragment.BrowseCardListener, BrowseVoucherFragment.BrowseVoucherListener, InboxFragment.InboxListener {

    /**
     * Positions of the items in the bottom menu, used both with getMenu().getItem and with
     * getBottomNavigationItemView, so they must follow the order of the menu items.
     */
    private static final int TAB_ADD = 0;
    private static final int TAB_WALLET = 1;
    private static final int TAB_HOME = 2;
    private static final int TAB_INBOX = 3;
    private static final int TAB_MORE = 4;

    private BottomNavigationViewEx bottomNavigationView;
    private TextView tvTitle;
    /**
     * One badge instance is reused: each addBadgeAt call sets a new number on it and binds it to
     * the inbox item again.
     */
    private QBadgeView badgeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.bb_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        setupToolbar();
        setupBottomBar();
        // The badge must exist before setupInboxUnreadCount, since addBadgeAt dereferences it
        // straight away.
        badgeView = new QBadgeView(this);
        setupInboxUnreadCount();
        // Runs before any fragment is added, so the first tab can find the consumer fields and the
        // wallet list already filled.
        loadCache();

        // On recreation the fragment manager restores the fragment it already had, so adding one
        // again here would stack a second fragment in the frame.
        if (savedInstanceState == null) {
            setToolbarTitle(getString(R.string.consumer_tab_title_add));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout, AddFragment.newInstance())
                    .commit();
        }
        // Set after the first fragment is added, so building the screen does not pass through
        // showScreen.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("on resume called");
        // The receiver is active only while this screen is in the foreground; notifications sent
        // while it is paused do not reach it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.quasario.consumer.NOTIFICATION_RECEIVED"));
    }

    @Override
    protected void onPause() {
        Timber.d("on pause called");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showScreen(item);
        // Returning true lets the bottom bar mark the tapped item as selected.
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is cleared because it is shown in tvTitle instead of the toolbar's own title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void setupBottomBar() {
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
    }

    private void showScreen(MenuItem menuItem) {
        // Stays null when the tapped tab already shows its fragment, so a second tap on the same
        // tab changes neither the title nor the fragment.
        Fragment fragment = null;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);

        switch (menuItem.getItemId()) {
            case R.id.nav_add:
                if (!(currentFragment instanceof AddFragment)) {
                    setBottomNavigationItemChecked(TAB_ADD);
                    fragment = AddFragment.newInstance();
                }
                break;
            case R.id.nav_wallet:
                if (!(currentFragment instanceof WalletFragment)) {
                    setBottomNavigationItemChecked(TAB_WALLET);
                    fragment = WalletFragment.newInstance();
                }
                break;
            case R.id.nav_home:
                if (!(currentFragment instanceof BrowseFragment)) {
                    setBottomNavigationItemChecked(TAB_HOME);
                    fragment = BrowseFragment.newInstance();
                }
                break;
            case R.id.nav_inbox:
                if (!(currentFragment instanceof InboxFragment)) {
                    if (badgeView != null) {
                        // Opening the inbox resets the unread badge to zero before the inbox list
                        // is shown.
                        badgeView.setBadgeNumber(0);
                    }
                    setBottomNavigationItemChecked(TAB_INBOX);
                    fragment = InboxFragment.newInstance();
                }
                break;
            case R.id.nav_more:
                // Unlike the other tabs, More does not mark a menu item checked here and relies on
                // the bottom bar's own selection.
                if (!(currentFragment instanceof MoreFragment)) {
                    fragment = MoreFragment.newInstance();
                }
                break;
            default:
                break;
        }

        if (fragment != null) {
            // The toolbar text comes from the menu item's title, so it follows that item's string
            // for each tab.
            setToolbarTitle(menuItem.getTitle().toString());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout, fragment)
                    .commit();
        }
    }

    private void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    private void setBottomNavigationItemChecked(int item) {
        // The int is an index into the menu, not a menu item id, so it takes the TAB_ constants.
        bottomNavigationView.getMenu().getItem(item).setChecked(true);
    }

    private void setupInboxUnreadCount() {
        addBadgeAt(CommonUtil.inboxCount);
    }

    private Badge addBadgeAt(int number) {
        // The offsets 12 and 2 are in dp because the last argument is true, and the badge is
        // pinned to the inbox item's view.
        return badgeView.setBadgeNumber(number)
                .setGravityOffset(12, 2, true)
                .bindTarget(bottomNavigationView.getBottomNavigationItemView(TAB_INBOX));
    }

    private void loadCache(){
        SharedPreferences prefs = getSharedPreferences("QuasarioSharedPreferences", MODE_PRIVATE);
        boolean login = prefs.getBoolean("LoginStatus", false);
        // Only a saved signed-in state copies the fields; otherwise CommonUtil keeps whatever
        // values it already holds.
        if (login == true) {
            // Missing consumer keys fall back to 0 or null, while the country and sort keys fall
            // back to the value CommonUtil already has, so its built-in defaults survive a missing
            // key.
            CommonUtil.CONSUMER_ID = prefs.getInt("CONSUMER_ID", 0);
            CommonUtil.CONSUMER_Email = prefs.getString("CONSUMER_Email", null);
            CommonUtil.CONSUMER_Password = prefs.getString("CONSUMER_Password", null);
            CommonUtil.CONSUMER_Name = prefs.getString("CONSUMER_Name", null);
            CommonUtil.CONSUMER_Gender = prefs.getString("CONSUMER_Gender", null);
            CommonUtil.CONSUMER_MobileNo = prefs.getString("CONSUMER_MobileNo", null);
            CommonUtil.CONSUMER_MobileVerifiedFlag = prefs.getInt("CONSUMER_MobileVerifiedFlag", 0);
            CommonUtil.CONSUMER_ProfPicURL = prefs.getString("CONSUMER_ProfPicURL", null);
            CommonUtil.DEVICE_TOKEN_ID = prefs.getInt("DEVICE_TOKEN_ID", 0);
            CommonUtil.COUNTRY_INDEX = prefs.getInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
            CommonUtil.COUNTRY_NAME = prefs.getString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
            CommonUtil.COUNTRY_CODE = prefs.getInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
            CommonUtil.COUNTRY_SHORT_CODE = prefs.getString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
            CommonUtil.COUNTRY_CURRENCY = prefs.getString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
            CommonUtil.SelectedWallet_SortBy = prefs.getString("SelectedWallet_SortBy", CommonUtil.SelectedWallet_SortBy);
            // The wallet list is loaded from the database only when it is empty, so a list already
            // in memory is not reloaded.
            if (CommonUtil.WALLETLIST.isEmpty()) {CommonUtil.getDataFromDB();}
        }
    }

    @Override
    public void onSuccessPns() {
        // The same handling runs for a callback from a fragment as for a notification broadcast.
        getPushNotification();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("sample tab broadcast receiver called");
            getPushNotification();
        }
    };

    /**
     * Builds a NotificationManager whose callback decides what to show, then starts it with
     * process(); any type not listed below is logged and otherwise ignored.
     */
    private void getPushNotification() {
        Timber.d("get push notification called");
        NotificationManager notification = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {

                Timber.d("type: %s, message: %s", type, message);
                if (type.equals("mpt")) {

                    // A transaction message is a comma-separated record, for example
                    // "12,Cafe,10.5,2,7,Shop,99,3,555,1.0,1,4", which gives programId "12",
                    // rewardPoints 10.5, queue 3 and outletId "4".
                    List<String> strings = Splitter.on(",").splitToList(message);

                    // Fewer than 12 fields drops the message silently, and fields after the
                    // twelfth are ignored.
                    if (strings != null && strings.size() >= 12) {
                        // A field at a numeric position that does not parse, such as "abc" at
                        // position 2, ends in the catch below and no screen is opened.
                        try {

                        String programId = strings.get(0);                  //ProgramID
                        String programName = strings.get(1);                //ProgramName
                        Double rewardPoints = Double.parseDouble(strings.get(2));            //RewardPoints
                        Double extraPoints = Double.parseDouble(strings.get(3));       //ExtraPoints
                        String merchantId = strings.get(4);                 //MerchantID
                        String merchantName = strings.get(5);               //MerchantName
                        String memberId = strings.get(6);                   //MemberID
                        int queue = Integer.parseInt(strings.get(7));       //Queue
                        String transactionid = strings.get(8);              //TransactionID
                        Double feedbackPoints = Double.parseDouble(strings.get(9));      //FeedbackExtraPoints
                        String countryIndex = strings.get(10);
                        String outletId = strings.get(11);

                        gotoMemberTransaction(programId, programName, rewardPoints, extraPoints, merchantId, merchantName,
                                memberId, queue, transactionid, feedbackPoints, countryIndex, outletId);
                        } catch (NumberFormatException e) {
                            Timber.e(e, "malformed mpt message");
                        }
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") ||
                        type.equals("gv") || type.equals("rgv") || type.equals("rgvstripes") ||
                        type.equals("bundle_paid_programs") || type.equals("bundlevoucher") || type.equals("sct") ||
                        type.equals("package") || type.equals("punch") || type.equals("program_date_update") || type.equals("vvr")) {

                    // Every type in this group shows its message in a plain OK dialog first.
                    showAlert(message);
                    // Of the fourteen types in this group, only rm, rv, rs, bundle, gv,
                    // bundle_paid_programs, bundlevoucher and vvr also switch to the wallet tab.
                    if (!type.equals("rgv") && !type.equals("rgvstripes") && !type.equals("program_date_update") &&
                            !type.equals("package") && !type.equals("punch") && !type.equals("sct")) {
                        showWallet(type);
                    }

                } else if (type.equals("walletsync") || type.equals("walletsyncnew") ||
                        type.equals("force_update") || type.equals("forcelogout")) {
                    // These types act only after their dialog closes, so the user reads the
                    // message before the sync, update or logout happens.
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

    /**
     * After a successful quasario-it, the wallet tab is shown.
     */
    @Override
    public void onSuccessQuasarioIt() {
        showWallet("");
    }

    /**
     * A program added from the Home tab's lists shows the wallet tab, as an add from the Add tab
     * does.
     */
    @Override
    public void onSuccess() {
        showWallet("");
    }

    @Override
    public void setMerchantName(String merchantName) {
    }

    @Override
    public void unreadMessageCount(int count) {
        // Called by the inbox fragment with its unread total; the badge is set to that number and
        // bound to the inbox item again.
        addBadgeAt(count);
    }

    private void showWallet(String type) {

        if (bottomNavigationView != null) {
            // Index 1 is the wallet position, equal to TAB_WALLET; the type argument does not
            // change which tab is selected.
            bottomNavigationView.setCurrentItem(1);
        }
    }

    private void gotoMemberTransaction(String programID, String programName, Double rewardPoints, Double fbExtraPoints,
                                       String merchantID, String merchantName, String memberID, int queue,
                                       String transactionID, Double feedbackPoints, String countryIndex,
                                       String outletID) {

        // A missing transaction id is sent as "0", and a missing feedback value as -1, so the
        // extras always carry a value.
        if (transactionID == null) {
            transactionID = "0";
        }

        if (feedbackPoints == null) {
            feedbackPoints = -1d;
        }

        // Each value is sent under its own extra key, so the receiving activity must read the same
        // key names.
        Intent intent_transaction = new Intent(this, MemberTransactionActivity.class);
        intent_transaction.putExtra("programID", programID);
        intent_transaction.putExtra("programName", programName);
        intent_transaction.putExtra("rewardPoints", rewardPoints);
        intent_transaction.putExtra("fbExtraPoints", fbExtraPoints);
        intent_transaction.putExtra("merchantID", merchantID);
        intent_transaction.putExtra("merchantName", merchantName);
        intent_transaction.putExtra("memberID", memberID);
        intent_transaction.putExtra("queue", queue);
        intent_transaction.putExtra("transactionID", transactionID);
        intent_transaction.putExtra("feedbackPoints", feedbackPoints);
        intent_transaction.putExtra("countryIndex", countryIndex);
        intent_transaction.putExtra("outletID", outletID);
        startActivity(intent_transaction);
    }

    private void showAlert(String message) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        (DialogInterface dialog, int which) -> dialog.dismiss());
        // Get the alert dialog from builder
        AlertDialog alert = alertBuilder.create();
        // Show the alert Dialog box
        alert.show();
    }

    private void showAlertWithDismiss(String type, String message) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        (DialogInterface dialog, int which) -> dialog.dismiss());
        // A dismiss listener runs however the dialog closes, whether by OK, the back key or a
        // touch outside it, so the action below cannot be avoided by skipping the button.
        alertBuilder.setOnDismissListener(dialogInterface -> {

            switch (type) {
                case "vvr":
                    // Closes this screen without starting another one.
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
                default:
                    break;
            }
        });
        // Get the alert dialog from builder
        AlertDialog alert = alertBuilder.create();
        // Show the alert Dialog box
        alert.show();
    }

    private void gotoSync() {

        Intent startLoading = new Intent(this, AutoSyncActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the back key
        // cannot return here after the sync starts.
        startLoading.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startLoading);
    }

    private void gotoPlayStore() {

        try {
            // Opens the store listing of this app package with whatever app handles the link.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.quasario.consumer"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Timber.e(anfe.getMessage());
        }
    }

    public void signOut(){

        // Without a connection nothing happens: the local session stays as it was and no logout
        // request is sent.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            LogoutAsyncTask taskCard = new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    // A first result element of "1" counts as a successful logout; any other value
                    // leaves the local session as it is.
                    if (result.get(0).equals("1")) {
                        // The Facebook session is ended only for a Facebook sign-in, and the flag
                        // is then cleared in any case.
                        if (CommonUtil.LOGINBYFACEBOOK == true) {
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
                        SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // LoginStatus false is what makes loadCache skip reading the other keys on
                        // the next start; apply writes it in the background.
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

                        Intent intent = new Intent(SampleActivity.this, MainActivity.class);
                        // The task is cleared so that MainActivity starts fresh and the back key
                        // cannot reach this signed-out screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            });
            // The request goes to ConsumerUrl.LOGOUT_URL, and the callback above handles its
            // result.
            taskCard.execute(ConsumerUrl.LOGOUT_URL);
        }
    }
}
