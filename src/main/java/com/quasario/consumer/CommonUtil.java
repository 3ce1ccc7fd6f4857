/*
 * Serves as the application object and as a store of process-wide static state: consumer, device
 * and country settings, cached wallet and country lists, and flags that screens set and read. On
 * start it registers the reminder job creator, schedules the reminder job once, creates the
 * reminder notification channel and fills in device details. Wallet data flows from the Sugar ORM
 * Program table through getDataFromDB, which splits the current consumer's programs into card and
 * voucher lists ordered by SelectedWallet_SortBy; deletes and expiry-date updates call it again so
 * those lists follow the table. Country tables are seeded with fixed rows on first use and loaded
 * back by Database_GetCountry. Server strings are cut at the *%8%* marker, passed to
 * DecodingModifiers.DecodeResponse and split on '*' and ':' into rewards and outlets.
 */
package com.quasario.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evernote.android.job.JobManager;
import com.facebook.AccessToken;
import com.orm.SugarApp;
import com.quasario.consumer.job.ReminderJob;
import com.quasario.consumer.job.ReminderJobCreator;
import com.quasario.consumer.maintools.DecodingModifiers;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.utilities.object.Country;
import com.quasario.consumer.utilities.object.CountryQuasario;
import com.quasario.consumer.utilities.object.ParticipatingOutlet;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.object.Rewards;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Extends SugarApp, the Sugar ORM application class, so the Program, Country and CountryQuasario
 * records below can be queried and saved. Apart from onCreate, attachBaseContext, initSetup,
 * getDeviceName and capitalize, every member is static and works through the static fields
 * declared here.
 */
public class CommonUtil  extends SugarApp {

    // consumer info definitions
    public static String CONSUMER_Email = "";
    public static String CONSUMER_Password = "";
    public static String CONSUMER_Name = "";
    public static String CONSUMER_Gender = "";
    public static String CONSUMER_MobileNo = "";
    public static String CONSUMER_ProfPicURL = "";

    /**
     * CONSUMER_ID scopes every Program query in this class: rows are read, updated and deleted
     * only where consumer_id equals it. It must therefore be set before getDataFromDB or any
     * Database_ method on programs runs; with the default 0, only rows stored with consumer id 0
     * match.
     */
    public static int CONSUMER_ID = 0;
    public static int DEVICE_TOKEN_ID = 0;
    public static String DEVICE_TOKEN = "";
    /**
     * DEVICE_IMEI starts empty and changes only in getIMEI. The model, SDK and app version strings
     * below hold "0" until initSetup replaces them during onCreate.
     */
    public static String DEVICE_IMEI = "";
    public static String DEVICE_MODEL = "0";
    public static String ANDROID_VERSION = "0";
    public static String APP_VERSION = "0";
    /**
     * Singapore is the default country. Database_GetCountryCodeByShortCode also falls back to
     * dialing code 65 when it finds no matching row.
     */
    public static String COUNTRY_NAME = "Singapore";
    public static String COUNTRY_SHORT_CODE = "SG";
    public static String COUNTRY_CURRENCY = "SGD";
    public static int COUNTRY_CODE = 65;
    public static int COUNTRY_INDEX = 191;
    public static final int APPLICATION_TYPE_ID = 1;
    public static final int APPLICATION_LANGUAGE_ID = 1;
    public static final int DEVICE_TYPE = 2;

    public static final int HTTPCONNWAIT_TIMEOUT = 20000;
    public static final int HTTPCONNREGISTRATION_TIMEOUT = 3000;

    public static final String HTTPCONNTYPE = "UTF-8";
    public static final String HTTPREQUESTTYPE = "POST";

    /* Google Play Settings */
    public static final String PACKAGE_NAME = "com.quasario.consumer";

    /* Timezone Setting */
    public static final String TIME_ZONE = getTimeZone();
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String SHARED_PREFERENCES = "QuasarioSharedPreferences";

    public static final String Quasario_FBQuasarioIconURL = "http://www.loyalty-app.example/images/app_facebook.png";
    public static final String Quasario_WebsiteURL = "http://loyalty-app.example/";

    /**
     * Each key constant holds its own name in lower case, from "p1" to "p37", and KEY_ITEM holds
     * "info".
     */
    public static final String KEY_P1 = "p1";
    public static final String KEY_P2 = "p2";
    public static final String KEY_P3 = "p3";
    public static final String KEY_P4 = "p4";
    public static final String KEY_P5 = "p5";
    public static final String KEY_P6 = "p6";
    public static final String KEY_P7 = "p7";
    public static final String KEY_P8 = "p8";
    public static final String KEY_P9 = "p9";
    public static final String KEY_P10 = "p10";
    public static final String KEY_P11 = "p11";
    public static final String KEY_P12 = "p12";
    public static final String KEY_P13 = "p13";
    public static final String KEY_P14 = "p14";
    public static final String KEY_P15 = "p15";
    public static final String KEY_P16 = "p16";
    public static final String KEY_P17 = "p17";
    public static final String KEY_P18 = "p18";
    public static final String KEY_P19 = "p19";
    public static final String KEY_P20 = "p20";
    public static final String KEY_P21 = "p21";
    public static final String KEY_P22 = "p22";
    public static final String KEY_P23 = "p23";
    public static final String KEY_P24 = "p24";
    public static final String KEY_P25 = "p25";
    public static final String KEY_P26 = "p26";
    public static final String KEY_P27 = "p27";
    public static final String KEY_P28 = "p28";
    public static final String KEY_P29 = "p29";
    public static final String KEY_P30 = "p30";
    public static final String KEY_P31 = "p31";
    public static final String KEY_P32 = "p32";
    public static final String KEY_P33 = "p33";
    public static final String KEY_P34 = "p34";
    public static final String KEY_P35 = "p35";
    public static final String KEY_P36 = "p36";
    public static final String KEY_P37 = "p37";
    public static final String KEY_ITEM = "info";

    /**
     * COUNTRYLIST mirrors the whole Country table. COUNTRYPOKETLIST holds the CountryQuasario rows
     * converted to Country objects. Database_GetCountry, Database_AddCountry and
     * Database_AddQuasarioCountry assign new lists instead of clearing the old ones, so code that
     * kept an earlier reference still sees the old contents.
     */
    public static ArrayList<Country> COUNTRYLIST = new ArrayList<>();
    public static ArrayList<Country> COUNTRYPOKETLIST = new ArrayList<>();

    /**
     * WALLETLIST holds all of the consumer's programs. WALLETCARDLIST holds those whose
     * program_type is not 3, and WALLETVOUCHERLIST those of type 3, in the order chosen by
     * SelectedWallet_SortBy. getDataFromDB rebuilds all three as new lists on every call.
     */
    public static ArrayList<Program> WALLETLIST = new ArrayList<>();
    public static ArrayList<Program> WALLETCARDLIST = new ArrayList<>();

    public static ArrayList<Program> WALLETVOUCHERLIST = new ArrayList<>();
    public static final int SELECTEDLANGUAGEPACKAGEID = 1;
    public static final int APPLICATIONID = 1;
    public static final int QRVERSION = 1;


    public static int SHOWWALLETTABMAIN = 0;
    public static int SHOWWALLETTAB = 0;

    public static int CONSUMERWALLETDETAILSCURRENTTAB = 0;

    /**
     * When true, Database_GetCountry deletes both country tables and reseeds them instead of
     * loading what is stored.
     */
    public static boolean NEWONPOKET = false;
    public static boolean REFRESHWALLETCARD = false;
    public static boolean REFRESHWALLETVOUCHER = false;

    public static boolean REFRESH_MYID = false;
    public static boolean CALLPNS = false;
    public static boolean TO_INBOX = false;

    public static boolean REFRESHBROWSECARDPAGE = false;
    public static boolean REFRESHBROWSEVOUCHERPAGE = false;
    public static boolean REFRESHCOUNTRY = false;
    public static boolean REFRESHPHONECODE = false;

    public static boolean LOGINBYFACEBOOK = false;
    public static String currentUserFB_ID = "";
    public static String currentUserFB_Name = "";
    public static String currentUserFB_Email = "";
    public static String currentUserFB_Gender = "";
    public static String currentUserFB_DOB = "";
    public static AccessToken currentUserFB_AccessToken;

    public static boolean isChangePasswordPrev = false;

    /**
     * Assigned at the end of onCreate; null until the application object has been created.
     */
    public static ConnectivityManager connectivitymanager;

    public static final int ProgramRoundedPixel = 25;

    /*===========================================
		Tracker Location Services Data
		===========================================*/
    public static double locallatitude = 0;
    /**
     * Together with locallatitude, this is the point from which getDataFromDB measures outlet
     * distances for the Nearest sort. Both start at 0, so until they are set, distances are
     * measured from latitude 0, longitude 0.
     */
    public static double locallongitude = 0;

    /*===========================================
    	Profile Picture Settings and Preferences
    	===========================================*/
    public static File PROFILEPICFILE_TOUPLOAD;
    public static File RECEIPT_TOUPLOAD;
    public static int SELECTEDPROGRAMINDEX = 0;
    public static Program SELECTEDPROGRAM;
    public static int SELECTEDCOUNTRYCODENumber = 0;
    public static String SELECTEDCOUNTRYCODE;
    public static int inboxCount = 0;

    public static int CONSUMER_MobileVerifiedFlag;
    public static int GIFTVOUCHERSTATUS = 2;
    public static boolean DOSENDGIFTACTION = false;
    public static boolean CLOSEWALLETDETAILS = false;

    public static String SelectedBrowse_SortBy = "Nearest";
    public static String SelectedBrowse_FilterBy = "";
    /**
     * Selects the getDataFromDB branch. The recognised values are Nearest, Newest, Expiring, Brand
     * A-Z and Brand Z-A, compared ignoring case. Any other value leaves both the card and voucher
     * lists empty.
     */
    public static String SelectedWallet_SortBy = "Newest";

    public static boolean PROGRAMUPDATED = true;
    /**
     * Holds the last name found by getMobileCountry; a lookup with no match returns this value
     * unchanged.
     */
    public static String SELECTEDCOUNTRYNAME = "";

    public static boolean REFRESHWALLETCONTENT = false;

    public static boolean TransactionFeedbackButtonEnable = true;
    public static int WALLETPROGRAMAVAILABILITY;
    public static boolean REFRESHPROGRAMLIST = false;

    @Override
    public void onCreate() {
        // The SugarApp set-up in super.onCreate runs first, ahead of the job, channel and device
        // set-up below.
        super.onCreate();
        // A builder with no detect calls gives a policy that checks nothing and applies no
        // penalty. Installing it replaces whatever VM policy was in force.
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // JobManager.create must run before the JobManager.instance() call on the next line. The
        // creator must also be registered before any job carrying ReminderJob's tag can be built.
        JobManager.create(this).addJobCreator(new ReminderJobCreator());
        // A process started to run the due job must not replace it, so it is scheduled only once.
        if (JobManager.instance().getAllJobRequestsForTag(ReminderJob.TAG).isEmpty()) {
            ReminderJob.scheduleJob();
        }
        // The reminders' channel, named by ReminderJob.TAG, must exist before they are posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(ReminderJob.TAG, getString(R.string.reminder_channel),
                            android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Replaces the "0" defaults of ANDROID_VERSION, DEVICE_MODEL and APP_VERSION.
        initSetup();
        connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install adds the secondary dex files to the class loader. It runs here, before
        // onCreate, so that onCreate and the classes it touches can be loaded from those files.
        MultiDex.install(this);
    }

    /**
     * Runs on the instance because getDeviceName and getAppVersion need this context. The SDK
     * level is stored as a decimal string, for example "26".
     */
    private void initSetup() {
        ANDROID_VERSION = String.valueOf(Build.VERSION.SDK_INT);
        DEVICE_MODEL =  getDeviceName();
        APP_VERSION = getAppVersion(this);
    }

    /**
     * Runs once, when the class is initialised for the TIME_ZONE constant. The zone ID, for
     * example "Asia/Singapore", is the device default at that moment and does not follow later
     * changes.
     */
    private static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        return tz.getID();
    }

    /**
     * If the model already begins with the manufacturer, only the model is used, so the name is
     * not doubled: manufacturer "acme" and model "acme X1" give "Acme X1", while "acme" and "Z5"
     * give "Acme Z5". startsWith is case-sensitive, so "Acme" with "acme X1" gives "Acme acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Reads versionName from the package manager for the app's own package. "0" is kept only when
     * the lookup throws NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version
        }
        return appVersion;
    }

    /**
     * Returns the cached DEVICE_IMEI. It refreshes that value only when the telephony service
     * exists, READ_PHONE_STATE is granted and getDeviceId returns a non-null ID; otherwise it
     * returns the previous value, which is empty by default.
     */
    public static String getIMEI(Context context) {
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mngr != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // The non-null check keeps a null ID from overwriting a value read earlier.
            if(mngr.getDeviceId() != null)
                DEVICE_IMEI = mngr.getDeviceId();
        }

        return DEVICE_IMEI;
    }

    /**
     * Upper-cases only the first character and leaves the rest as given, so "galaxy s" becomes
     * "Galaxy s". Input that already starts with a capital is returned unchanged, and null or
     * empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the soft keyboard unless it was shown with SHOW_FORCED. The view only
     * supplies the window token, so any attached view in the focused window will do.
     */
    static public void hideKeyBoard(Context mContext, View mView) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows a message with a single positive button, labelled by BUTTONCANCEL, that only dismisses
     * the dialog. No result or callback reaches the caller.
     */
    public static void AlertDialogOneButton(Activity context, String message, String BUTTONCANCEL) {

        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
        alertbuilder.setMessage(message).
                setPositiveButton(BUTTONCANCEL, (dialog, id) -> dialog.dismiss());
        AlertDialog alert = alertbuilder.create(); // create alert dialog
        alert.show();
    }

    /**
     * Works like AlertDialogOneButton but adds a title and uses a fixed "OK" label.
     */
    public static void showAlertOkay(Activity context, String title, String message) {

        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
        alertbuilder.setTitle(title).
                setMessage(message).
                setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
        AlertDialog alert = alertbuilder.create(); // create alert dialog
        alert.show();
    }

    /**
     * Keeps the text before the last *%8%* marker and decodes it. Each find overwrites firstsplit,
     * so "aa*%8%*bb*%8%*cc" is cut to "aa*%8%*bb" before DecodeResponse. Without any marker, the
     * whole string is decoded.
     */
    public static String splittingPattern(String firstsplit) {

		/*==========================================
		  Test for Random Pattern Filtering (Scheme : *%8%*)
		  @Force Pattern (*%8%*)
		  ===========================================*/
        Pattern TestPattern = Pattern.compile("[*][%][8][%][*]");
        String original = firstsplit;
        Matcher TestMatcher = TestPattern.matcher(original);
        // The matcher reads the string as it was passed in, so each cut is made in that string.
        while(TestMatcher.find()) {
            firstsplit = original.substring(0, TestMatcher.start());
        }

        return DecodingModifiers.DecodeResponse(firstsplit);
    }

    /**
     * The counterpart of splittingPattern: it keeps the text after the last marker. For
     * "aa*%8%*bb*%8%*cc" the loop leaves "cc", which is then decoded; without a marker, the whole
     * string is decoded.
     */
    public static String getServerTime(String firstsplit) {

		/*==========================================
		  Test for Random Pattern Filtering (Scheme : *%8%*)
		  @Force Pattern (*%8%*)
		  ===========================================*/
        Pattern TestPattern = Pattern.compile("[*][%][8][%][*]");
        String original = firstsplit;
        Matcher TestMatcher = TestPattern.matcher(original);
        // Positions come from the original string, so each cut is made in that string.
        while(TestMatcher.find()) {
            int index = TestMatcher.end();
            firstsplit = original.substring(index);
        }

        return DecodingModifiers.DecodeResponse(firstsplit);
    }

    /**
     * nextInt(19) yields 0 to 18, so randomNumber runs from 71 to 89. The lowest value is mapped
     * to 'H' (code 72), so the result is a char with code 72 to 89. 'H' comes out with chance 2 in
     * 19 and every other code with chance 1 in 19.
     */
    public static char getRandomNumberBetweenAndToCharacter() {
        int startnumber = 71, range = 19;
        Random r = new Random();
        int randomNumber =  r.nextInt(range) + startnumber;
        if(randomNumber == startnumber) return 'H';
        return (char) randomNumber;
    }

    /**
     * Returns the second date minus the first in whole days, truncated toward zero: 36 hours later
     * gives 1, and 36 hours earlier gives -1. getDataFromDB passes today first and the expiry date
     * second, so there the result is the days left until expiry, negative once expired. A null
     * argument throws NullPointerException.
     */
    public static long getDateDifference(Date ConsumerExpiryDate, Date todayDate) {
        long diff = todayDate.getTime() - ConsumerExpiryDate.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Rebuilds the three wallet lists from the Program table for CONSUMER_ID. Newest and the brand
     * sorts are ordered in SQL. Nearest and Expiring fetch unordered rows, compute one key per
     * program into a parallel list and sort the two lists together in Java. The if chains are
     * separate, but only one of the five values can match, so at most one branch runs.
     */
    public static void getDataFromDB() {
        // WALLETLIST always holds the full, unordered set, whatever sort is chosen.
        List<Program> retrieveProgram = Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ?", String.valueOf(CommonUtil.CONSUMER_ID));
        WALLETLIST = new ArrayList<>();
        WALLETLIST.addAll(retrieveProgram);

        // These stay empty when the sort value matches no branch, and the typed lists are then
        // emptied.
        List<Program> CardPrograms = new ArrayList<>();
        List<Program> VoucherPrograms = new ArrayList<>();
        if (SelectedWallet_SortBy.equalsIgnoreCase("Nearest")) {
            // Rows of program_type 3 go to the voucher list and every other type to the card list;
            // every branch uses this same split.
            CardPrograms = Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_type <> ?", "" + CONSUMER_ID, "3");
            if(!CardPrograms.isEmpty()) {
                ArrayList<ParticipatingOutlet> outletList;
                ArrayList<Double> lengthList = new ArrayList<>();
                Program tempProgram;
                double templength, outletNearestDistance;
                for (int i = 0; i < CardPrograms.size(); i++) {
                    // A program with no outlets keeps distance 0, so it sorts ahead of every
                    // program that has outlets.
                    outletNearestDistance = 0;
                    outletList = CardPrograms.get(i).getOutletList();
                    // Keeps the smallest distance from the device position to any of the program's
                    // outlets. For each outlet after the first, the distance is computed once for
                    // the comparison and again for the assignment.
                    for (int x = 0; x < outletList.size(); x++) {
                        if (x == 0) {
                            outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");
                        } else {
                            if (outletNearestDistance > getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K")) {
                                outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");
                            }
                        }
                    }
                    Timber.d("distance: %s", String.valueOf(outletNearestDistance));

                    lengthList.add(outletNearestDistance);
                }

                // Bubble sort: on each of size passes, neighbours are compared and swapped when
                // the left distance is larger, moving program and distance together so the two
                // lists stay aligned. Equal distances are never swapped, so ties keep their query
                // order. With distances [5, 2, 9, 1], the first pass gives [2, 5, 1, 9] and the
                // sort ends at [1, 2, 5, 9], nearest first.
                for (int x = 0; x < CardPrograms.size(); x++) {
                    for (int y = 1; y < CardPrograms.size(); y++) {
                        if(lengthList.get(y-1) > lengthList.get(y)) {
                            // Function: Switching Program
                            tempProgram = CardPrograms.get(y-1);
                            templength = lengthList.get(y-1);
                            CardPrograms.set(y-1, CardPrograms.get(y));
                            lengthList.set(y-1, lengthList.get(y));
                            CardPrograms.set(y, tempProgram);
                            lengthList.set(y, templength);
                        }
                    }
                }
            }

            // Vouchers get the same nearest-outlet key and sort as cards, computed over
            // program_type 3 rows only.
            VoucherPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ?", String.valueOf(CONSUMER_ID), "3");
            if(!VoucherPrograms.isEmpty()) {
                ArrayList<ParticipatingOutlet> outletList;
                ArrayList<Double> lengthList = new ArrayList<>();
                Program tempProgram;
                double templength, outletNearestDistance;
                for (int i = 0; i < VoucherPrograms.size(); i++) {
                    // Reset for each voucher so that a voucher with no outlets gets 0 rather than
                    // the previous voucher's distance.
                    outletNearestDistance = 0;
                    outletList = VoucherPrograms.get(i).getOutletList();
                    for (int x = 0; x < outletList.size(); x++) {
                        if (x == 0) {
                            outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");
                        }
                        else {
                            if (outletNearestDistance > getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K")) {
                                outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");
                            }
                        }
                    }

                    lengthList.add(outletNearestDistance);
                }

                // The same pairwise sort as for cards: smallest distance first, ties left in query
                // order.
                for (int x = 0; x < VoucherPrograms.size(); x++) {
                    for (int y = 1; y < VoucherPrograms.size(); y++) {
                        if(lengthList.get(y-1) > lengthList.get(y)) {
                            // Function: Switching Program
                            tempProgram = VoucherPrograms.get(y-1);
                            templength = lengthList.get(y-1);
                            VoucherPrograms.set(y-1, VoucherPrograms.get(y));
                            lengthList.set(y-1, lengthList.get(y));
                            VoucherPrograms.set(y, tempProgram);
                            lengthList.set(y, templength);
                        }
                    }
                }
            }

        } else if (SelectedWallet_SortBy.equalsIgnoreCase("Newest")) {
            // download_date DESC puts the most recently downloaded programs first. SQLite orders
            // by the stored column values, so the form in which dates are stored decides the
            // order.
            CardPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY download_date DESC", String.valueOf(CONSUMER_ID), "3");
            VoucherPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY download_date DESC", String.valueOf(CONSUMER_ID), "3");
        }

        // Starts a second chain, tested after the Nearest/Newest chain. It can only match when
        // that chain did not, because the sort values differ.
        if (SelectedWallet_SortBy.equalsIgnoreCase("Expiring")) {
            CardPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ?", "" + CONSUMER_ID, "3");
            if (!CardPrograms.isEmpty()) {
                long dateDifference;
                // today stays null if MyDateUtil.getTodayDate throws ParseException, and
                // getDateDifference then throws NullPointerException when it reads it.
                Date today = null;
                // expiryDate starts at the current time and is replaced only by a successful
                // parse. A program whose date fails to parse therefore reuses the previous
                // program's expiry, or the current time if it is the first program.
                Date expiryDate = new Date();

                try {
                    today = MyDateUtil.getTodayDate();
                } catch (ParseException e) {
                    Timber.e(e.getMessage());
                }

                ArrayList<Long> lengthList = new ArrayList<>();
                Program tempProgram;
                long tempDate;
                for (Program cardprogram : CardPrograms) {
                    try {
                        // Parsed with MyDateUtil's format, so getProgramExpiryDate must return
                        // text in that pattern or the fallback above applies.
                        expiryDate = MyDateUtil.getFormat().parse(cardprogram.getProgramExpiryDate());
                    } catch (ParseException e) {
                        Timber.e(e.getMessage());
                    }

                    // Passing today first gives expiry minus today: with today on day 3 and expiry
                    // on day 10, the key is 7.
                    dateDifference = getDateDifference(today, expiryDate);
                    lengthList.add(dateDifference);
                }

                // Sorts by days left, ascending. A key of -2 (expired two days ago) comes before 0
                // and 7, so expired programs lead, followed by those expiring soonest. Equal keys
                // keep their query order.
                for (int x = 0; x < CardPrograms.size(); x++) {
                    for (int y = 1; y < CardPrograms.size(); y++) {

                        if (lengthList.get(y - 1) > lengthList.get(y)) {
                            // Function: Switching Program
                            tempProgram = CardPrograms.get(y - 1);
                            tempDate = lengthList.get(y - 1);
                            CardPrograms.set(y - 1, CardPrograms.get(y));
                            lengthList.set(y - 1, lengthList.get(y));
                            CardPrograms.set(y, tempProgram);
                            lengthList.set(y, tempDate);
                        }
                    }
                }
            }

            // Vouchers are keyed and sorted by days left in the same way as cards.
            VoucherPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ?", "" + CONSUMER_ID, "3");
            if (!VoucherPrograms.isEmpty()) {
                long dateDifference;
                Date today = null;
                Date expiryDate = new Date();

                try {
                    today = MyDateUtil.getTodayDate();
                } catch (ParseException e) {
                    // In this voucher branch, parse failures go to printStackTrace rather than to
                    // Timber.
                    e.printStackTrace();
                }

                ArrayList<Long> lengthList = new ArrayList<>();
                Program tempProgram;
                long tempDate;
                for (Program voucherprogram : VoucherPrograms) {
                    try {
                        expiryDate = MyDateUtil.getFormat().parse(voucherprogram.getProgramExpiryDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Uses the same argument order as the card branch, so keys again count days
                    // from today to expiry.
                    dateDifference = getDateDifference(today, expiryDate);
                    lengthList.add(dateDifference);
                }


                for (int x = 0; x < VoucherPrograms.size(); x++) {
                    for (int y = 1; y < VoucherPrograms.size(); y++) {

                        if (lengthList.get(y - 1) > lengthList.get(y)) {
                            // Function: Switching Program
                            tempProgram = VoucherPrograms.get(y - 1);
                            tempDate = lengthList.get(y - 1);
                            VoucherPrograms.set(y - 1, VoucherPrograms.get(y));
                            lengthList.set(y - 1, lengthList.get(y));
                            VoucherPrograms.set(y, tempProgram);
                            lengthList.set(y, tempDate);
                        }
                    }
                }
            }
        } else if (SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z")) {
            // merchant_name ASC uses SQLite's default binary text collation, which compares
            // character codes, so names starting with capitals come before those starting with
            // lower-case letters.
            CardPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name ASC", ""+CommonUtil.CONSUMER_ID, "3");
            VoucherPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name ASC", ""+CommonUtil.CONSUMER_ID, "3");
        } else if (SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A")) {
            // The reverse of Brand A-Z, with the same binary collation.
            CardPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name DESC", ""+CommonUtil.CONSUMER_ID, "3");
            VoucherPrograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name DESC", ""+CommonUtil.CONSUMER_ID, "3");
        }


        // New list objects replace the old ones instead of being refilled. Adapters or screens
        // that hold the previous lists keep the old contents until they read these fields again.
        WALLETCARDLIST = new ArrayList<>();
        WALLETCARDLIST.addAll(CardPrograms);

        WALLETVOUCHERLIST = new ArrayList<>();
        WALLETVOUCHERLIST.addAll(VoucherPrograms);
    }

    /**
     * With NEWONPOKET set, both tables are wiped and reseeded, and the Add methods rebuild both
     * lists. Otherwise each table is loaded if it has rows and seeded if it is empty; seeding also
     * fills the matching list. On every path, both COUNTRYLIST and COUNTRYPOKETLIST end up
     * reflecting their tables.
     */
    public static void Database_GetCountry() {

        if (NEWONPOKET) {
            // The delete comes first because the Add methods save new objects, which insert fresh
            // rows; reseeding over existing rows would store every country twice.
            Country.deleteAll(Country.class);
            CountryQuasario.deleteAll(CountryQuasario.class);
            Database_AddCountry();
            Database_AddQuasarioCountry();
        } else {
            List<Country> newcountries = Country.findWithQuery(Country.class, "Select * from Country");
            if (newcountries.isEmpty()) {
                Database_AddCountry();
            } else {
                COUNTRYLIST = new ArrayList<>();
                COUNTRYLIST.addAll(newcountries);
            }

            // Quasario country rows are turned into Country objects so that both static lists hold
            // the same type.
            List<CountryQuasario> poketcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "Select * from Country_Quasario");
            // An empty table is seeded, and seeding fills COUNTRYPOKETLIST itself.
            if (poketcountries.isEmpty()) {
                Database_AddQuasarioCountry();
            } else {
                if (!poketcountries.isEmpty()) {
                    COUNTRYPOKETLIST = new ArrayList<>();
                    for (int i = 0; i < poketcountries.size(); i++) {
                        COUNTRYPOKETLIST.add(new Country(poketcountries.get(i).getCountryId(), poketcountries.get(i).getCountryName(), poketcountries.get(i).getCountryCode(), poketcountries.get(i).getCountryShortCode(), poketcountries.get(i).getCountryCurrencyCode()));
                    }
                }
            }
        }
    }

    /**
     * Looks up a dialing code, for example "65", in the full Country table and stores the first
     * match's name in SELECTEDCOUNTRYNAME. Several countries share a code ("1" for Canada, Puerto
     * Rico and the United States), and the first row returned wins. With no match, the previous
     * name is returned.
     */
    public static String getMobileCountry(String countryCode) {
        List<Country> newcountries = Country.findWithQuery(Country.class, "Select * from Country where countrycode = ?", countryCode);
        if (!newcountries.isEmpty())
            SELECTEDCOUNTRYNAME = newcountries.get(0).getCountryName();

        return SELECTEDCOUNTRYNAME;
    }

    /**
     * Inserts 240 fixed rows, then reloads COUNTRYLIST from the table. It does not check for
     * existing rows, so running it on a filled table duplicates every country; Database_GetCountry
     * calls it only when the table is empty or has just been cleared.
     */
    public static void Database_AddCountry() {

        // Constructor order is id, name, dialing code, short code, currency. The id strings are
        // what COUNTRY_INDEX and the CountryQuasario rows refer to; "191" is the Singapore row, which
        // matches the defaults COUNTRY_INDEX 191 and COUNTRY_CODE 65.
        Country country1 = new Country("1", "Afghanistan", "93", "AF", "AFN");
        country1.save();
        Country country2 = new Country("2", "Albania", "355", "AL", "ALL");
        country2.save();
        Country country3 = new Country("3", "Algeria", "213", "DZ", "DZD");
        country3.save();
        Country country4 = new Country("4", "American Samoa", "1684", "AS", "USD");
        country4.save();
        Country country5 = new Country("5", "Andorra", "376", "AD", "EUR");
        country5.save();
        Country country6 = new Country("6", "Angola", "244", "AO", "AOA");
        country6.save();
        Country country7 = new Country("7", "Anguilla", "1264", "AI", "XCD");
        country7.save();
        Country country8 = new Country("8", "Antarctica", "672", "AQ", "");
        country8.save();
        Country country9 = new Country("9", "Antigua and Barbuda", "1268", "AG", "XCD");
        country9.save();
        Country country10 = new Country("10", "Argentina", "54", "AR", "ARS");
        country10.save();
        Country country11 = new Country("11", "Armenia", "374", "AM", "AMD");
        country11.save();
        Country country12 = new Country("12", "Aruba", "297", "AW", "AWG");
        country12.save();
        Country country13 = new Country("13", "Australia", "61", "AU", "AUD");
        country13.save();
        Country country14 = new Country("14", "Austria", "43", "AT", "EUR");
        country14.save();
        Country country15 = new Country("15", "Azerbaijan", "994", "AZ", "AZN");
        country15.save();
        Country country16 = new Country("16", "Bahamas", "1242", "BS", "BSD");
        country16.save();
        Country country17 = new Country("17", "Bahrain", "973", "BH", "BHD");
        country17.save();
        Country country18 = new Country("18", "Bangladesh", "880", "BD", "BDT");
        country18.save();
        Country country19 = new Country("19", "Barbados", "1246", "BB", "BBD");
        country19.save();
        Country country20 = new Country("20", "Belarus", "375", "BY", "BYR");
        country20.save();
        Country country21 = new Country("21", "Belgium", "32", "BE", "EUR");
        country21.save();
        Country country22 = new Country("22", "Belize", "501", "BZ", "BZD");
        country22.save();
        Country country23 = new Country("23", "Benin", "229", "BJ", "XOF");
        country23.save();
        Country country24 = new Country("24", "Bermuda", "1441", "BM", "BMD");
        country24.save();
        Country country25 = new Country("25", "Bhutan", "975", "BT", "BTN");
        country25.save();
        Country country26 = new Country("26", "Bolivia", "591", "BO", "BOB");
        country26.save();
        Country country27 = new Country("27", "Bosnia and Herzegovina", "387", "BA", "BAM");
        country27.save();
        Country country28 = new Country("28", "Botswana", "267", "BW", "BWP");
        country28.save();
        Country country29 = new Country("29", "Brazil", "55", "BR", "BRL");
        country29.save();
        Country country30 = new Country("30", "British Indian Ocean Territory", "246", "IO", "USD");
        country30.save();
        Country country31 = new Country("31", "Brunei", "673", "BN", "BND");
        country31.save();
        Country country32 = new Country("32", "Bulgaria", "359", "BG", "BGN");
        country32.save();
        Country country33 = new Country("33", "Burkina Faso", "226", "BF", "XOF");
        country33.save();
        Country country34 = new Country("34", "Burundi", "257", "BI", "BIF");
        country34.save();
        Country country35 = new Country("35", "Cambodia", "855", "KH", "KHR");
        country35.save();
        Country country36 = new Country("36", "Cameroon", "237", "CM", "XAF");
        country36.save();
        Country country37 = new Country("37", "Canada", "1", "CA", "CAD");
        country37.save();
        Country country38 = new Country("38", "Cape Verde", "238", "CV", "CVE");
        country38.save();
        Country country39 = new Country("39", "Cayman Islands", "1345", "KY", "KYD");
        country39.save();
        Country country40 = new Country("40", "Central African Republic", "236", "CF", "XAF");
        country40.save();
        Country country41 = new Country("41", "Chad", "235", "TD", "XAF");
        country41.save();
        Country country42 = new Country("42", "Chile", "56", "CL", "CLP");
        country42.save();
        Country country43 = new Country("43", "China", "86", "CN", "CNY");
        country43.save();
        Country country44 = new Country("44", "Christmas Island", "61", "CX", "AUD");
        country44.save();
        Country country45 = new Country("45", "Cocos (Keeling) Islands", "61", "CC", "AUD");
        country45.save();
        Country country46 = new Country("46", "Colombia", "57", "CO", "COP");
        country46.save();
        Country country47 = new Country("47", "Comoros", "269", "KM", "KMF");
        country47.save();
        Country country48 = new Country("48", "Congo", "242", "CG", "XAF");
        country48.save();
        Country country49 = new Country("49", "Cook Islands", "682", "CK", "NZD");
        country49.save();
        Country country50 = new Country("50", "Costa Rica", "506", "CR", "CRC");
        country50.save();
        Country country51 = new Country("51", "Cotedivoire", "225", "CI", "XOF");
        country51.save();
        Country country52 = new Country("52", "Croatia", "385", "HR", "HRK");
        country52.save();
        Country country53 = new Country("53", "Cuba", "53", "CU", "CUP");
        country53.save();
        Country country54 = new Country("54", "Cyprus", "357", "CY", "CYP");
        country54.save();
        Country country55 = new Country("55", "Czech Republic", "420", "CZ", "CZK");
        country55.save();
        Country country56 = new Country("56", "Democratic Republic of the Congo", "243", "CD", "CDF");
        country56.save();
        Country country57 = new Country("57", "Denmark", "45", "DK", "DKK");
        country57.save();
        Country country58 = new Country("58", "Djibouti", "253", "DJ", "DJF");
        country58.save();
        Country country59 = new Country("59", "Dominica", "1767", "DM", "XCD");
        country59.save();
        Country country60 = new Country("60", "Dominican Republic", "1809", "DO", "DOP");
        country60.save();
        Country country61 = new Country("61", "Ecuador", "593", "EC", "USD");
        country61.save();
        Country country62 = new Country("62", "Egypt", "20", "EG", "EGP");
        country62.save();
        Country country63 = new Country("63", "El Salvador", "503", "SV", "SVC");
        country63.save();
        Country country64 = new Country("64", "Equatorial Guinea", "240", "GQ", "XAF");
        country64.save();
        Country country65 = new Country("65", "Eritrea", "291", "ER", "ERN");
        country65.save();
        Country country66 = new Country("66", "Estonia", "372", "EE", "EUR");
        country66.save();
        Country country67 = new Country("67", "Ethiopia", "251", "ET", "ETB");
        country67.save();
        Country country68 = new Country("68", "Falkland Islands (Malvinas)", "500", "FK", "FKP");
        country68.save();
        Country country69 = new Country("69", "Faroe Islands", "298", "FO", "DKK");
        country69.save();
        Country country70 = new Country("70", "Fiji", "679", "FJ", "FJD");
        country70.save();
        Country country71 = new Country("71", "Finland", "358", "FI", "EUR");
        country71.save();
        Country country72 = new Country("72", "France", "33", "FR", "EUR");
        country72.save();
        Country country73 = new Country("73", "French Guiana", "594", "GF", "EUR");
        country73.save();
        Country country74 = new Country("74", "French Polynesia", "689", "PF", "XPF");
        country74.save();
        Country country75 = new Country("75", "Gabon", "241", "GA", "XAF");
        country75.save();
        Country country76 = new Country("76", "Gambia", "220", "GM", "GMD");
        country76.save();
        Country country77 = new Country("77", "Georgia", "995", "GE", "GEL");
        country77.save();
        Country country78 = new Country("78", "Germany", "49", "DE", "EUR");
        country78.save();
        Country country79 = new Country("79", "Ghana", "233", "GH", "GHS");
        country79.save();
        Country country80 = new Country("80", "Gibraltar", "350", "GI", "GIP");
        country80.save();
        Country country81 = new Country("81", "Greece", "30", "GR", "EUR");
        country81.save();
        Country country82 = new Country("82", "Greenland", "299", "GL", "DKK");
        country82.save();
        Country country83 = new Country("83", "Grenada", "1473", "GD", "XCD");
        country83.save();
        Country country84 = new Country("84", "Guadaloupe", "590", "GP", "EUR");
        country84.save();
        Country country85 = new Country("85", "Guam", "1671", "GU", "USD");
        country85.save();
        Country country86 = new Country("86", "Guatemala", "502", "GT", "GTQ");
        country86.save();
        Country country87 = new Country("87", "Guinea", "224", "GN", "GNF");
        country87.save();
        Country country88 = new Country("88", "Guinea-Bissau", "245", "GW", "GWP");
        country88.save();
        Country country89 = new Country("89", "Guyana", "592", "GY", "GYD");
        country89.save();
        Country country90 = new Country("90", "Haiti", "509", "HT", "HTG");
        country90.save();
        Country country91 = new Country("91", "Honduras", "504", "HN", "HNL");
        country91.save();
        Country country92 = new Country("92", "Hong Kong", "852", "HK", "HKD");
        country92.save();
        Country country93 = new Country("93", "Hungary", "36", "HU", "HUF");
        country93.save();
        Country country94 = new Country("94", "Iceland", "354", "IS", "ISK");
        country94.save();
        Country country95 = new Country("95", "India", "91", "IN", "INR");
        country95.save();
        Country country96 = new Country("96", "Indonesia", "62", "ID", "IDR");
        country96.save();
        Country country97 = new Country("97", "Iran", "98", "IR", "IRR");
        country97.save();
        Country country98 = new Country("98", "Iraq", "964", "IQ", "IQD");
        country98.save();
        Country country99 = new Country("99", "Ireland", "353", "IE", "EUR");
        country99.save();
        Country country100 = new Country("100", "Isle of Man", "44", "IM", "GBP");
        country100.save();
        Country country101 = new Country("101", "Israel", "972", "IL", "ILS");
        country101.save();
        Country country102 = new Country("102", "Italy", "39", "IT", "EUR");
        country102.save();
        Country country103 = new Country("103", "Jamaica", "1876", "JM", "JMD");
        country103.save();
        Country country104 = new Country("104", "Japan", "81", "JP", "JPY");
        country104.save();
        Country country105 = new Country("105", "Jordan", "962", "JO", "JOD");
        country105.save();
        Country country106 = new Country("106", "Kazakhstan", "7", "KZ", "KZT ");
        country106.save();
        Country country107 = new Country("107", "Kenya", "254", "KE", "KES");
        country107.save();
        Country country108 = new Country("108", "Kiribati", "686", "KI", "AUD");
        country108.save();
        Country country109 = new Country("109", "Kuwait", "965", "KW", "KWD");
        country109.save();
        Country country110 = new Country("110", "Kyrgyzstan", "996", "KG", "KGS");
        country110.save();
        Country country111 = new Country("111", "Laos", "856", "LA", "LAK");
        country111.save();
        Country country112 = new Country("112", "Latvia", "371", "LV", "LVL");
        country112.save();
        Country country113 = new Country("113", "Lebanon", "961", "LB", "LBP");
        country113.save();
        Country country114 = new Country("114", "Lesotho", "266", "LS", "LSL");
        country114.save();
        Country country115 = new Country("115", "Liberia", "231", "LR", "LRD");
        country115.save();
        Country country116 = new Country("116", "Libya", "218", "LY", "LYD");
        country116.save();
        Country country117 = new Country("117", "Liechtenstein", "423", "LI", "CHF");
        country117.save();
        Country country118 = new Country("118", "Lithuania", "370", "LT", "LTL");
        country118.save();
        Country country119 = new Country("119", "Luxembourg", "352", "LU", "EUR");
        country119.save();
        Country country120 = new Country("120", "Macao", "853", "MO", "MOP");
        country120.save();
        Country country121 = new Country("121", "Macedonia", "389", "MK", "MKD");
        country121.save();
        Country country122 = new Country("122", "Madagascar", "261", "MG", "MGA");
        country122.save();
        Country country123 = new Country("123", "Malawi", "265", "MW", "MWK");
        country123.save();
        Country country124 = new Country("124", "Malaysia", "60", "MY", "MYR");
        country124.save();
        Country country125 = new Country("125", "Maldives", "960", "MV", "MVR");
        country125.save();
        Country country126 = new Country("126", "Mali", "223", "ML", "XOF");
        country126.save();
        Country country127 = new Country("127", "Malta", "356", "MT", "EUR");
        country127.save();
        Country country128 = new Country("128", "Marshall Islands", "692", "MH", "USD");
        country128.save();
        Country country129 = new Country("129", "Martinique", "596", "MQ", "EUR");
        country129.save();
        Country country130 = new Country("130", "Mauritania", "222", "MR", "MRO");
        country130.save();
        Country country131 = new Country("131", "Mauritius", "230", "MU", "MUR");
        country131.save();
        Country country132 = new Country("132", "Mayotte", "262", "YT", "EUR");
        country132.save();
        Country country133 = new Country("133", "Mexico", "52", "MX", "MXN");
        country133.save();
        Country country134 = new Country("134", "Micronesia", "691", "FM", "USD");
        country134.save();
        Country country135 = new Country("135", "Moldava", "373", "MD", "MDL");
        country135.save();
        Country country136 = new Country("136", "Monaco", "377", "MC", "EUR");
        country136.save();
        Country country137 = new Country("137", "Mongolia", "976", "MN", "MNT");
        country137.save();
        Country country138 = new Country("138", "Montenegro", "382", "ME", "EUR");
        country138.save();
        Country country139 = new Country("139", "Montserrat", "1664", "MS", "XCD");
        country139.save();
        Country country140 = new Country("140", "Morocco", "212", "MA", "MAD");
        country140.save();
        Country country141 = new Country("141", "Mozambique", "258", "MZ", "MZN");
        country141.save();
        Country country142 = new Country("142", "Myanmar", "95", "MM", "MMK");
        country142.save();
        Country country143 = new Country("143", "Namibia", "264", "NA", "NAD");
        country143.save();
        Country country144 = new Country("144", "Nauru", "674", "NR", "AUD");
        country144.save();
        Country country145 = new Country("145", "Nepal", "977", "NP", "NPR");
        country145.save();
        // Ids 147 and 146 are saved in that order, so the insertion order differs from the id
        // order here. A lookup by list position and a lookup by id can therefore give different
        // rows. Rows with an empty short code or currency, such as this one, cannot be matched by
        // short code.
        Country country146 = new Country("147", "Netherlands Antilles", "599", "", "ANG");
        country146.save();
        Country country147 = new Country("146", "Netherlands", "31", "NL", "EUR");
        country147.save();
        Country country148 = new Country("148", "New Caledonia", "687", "NC", "XPF");
        country148.save();
        Country country149 = new Country("149", "New Zealand", "64", "NZ", "NZD");
        country149.save();
        Country country150 = new Country("150", "Nicaragua", "505", "NI", "NIO");
        country150.save();
        Country country151 = new Country("151", "Niger", "227", "NE", "XOF");
        country151.save();
        Country country152 = new Country("152", "Nigeria", "234", "NG", "NGN");
        country152.save();
        Country country153 = new Country("153", "Niue", "683", "NU", "NZD");
        country153.save();
        Country country154 = new Country("154", "Norfolk Island", "672", "NF", "AUD");
        country154.save();
        Country country155 = new Country("155", "North Korea", "850", "", "KPW");
        country155.save();
        Country country156 = new Country("156", "Northern Mariana Islands", "1670", "MP", "USD");
        country156.save();
        Country country157 = new Country("157", "Norway", "47", "NO", "NOK");
        country157.save();
        Country country158 = new Country("158", "Oman", "968", "OM", "OMR");
        country158.save();
        Country country159 = new Country("159", "Pakistan", "92", "PK", "PKR");
        country159.save();
        Country country160 = new Country("160", "Palau", "680", "PW", "USD");
        country160.save();
        Country country161 = new Country("161", "Palestinian Territory", "970", "PS", "");
        country161.save();
        Country country162 = new Country("162", "Panama", "507", "PA", "PAB");
        country162.save();
        Country country163 = new Country("163", "Papua New Guinea", "675", "PG", "PGK");
        country163.save();
        Country country164 = new Country("164", "Paraguay", "595", "PY", "PYG");
        country164.save();
        Country country165 = new Country("165", "Peru", "51", "PE", "PEN");
        country165.save();
        Country country166 = new Country("166", "Philippine", "63", "PH", "PHP");
        country166.save();
        Country country167 = new Country("167", "Pitcairn", "870", "PN", "NZD");
        country167.save();
        Country country168 = new Country("168", "Poland", "48", "PL", "PLN");
        country168.save();
        Country country169 = new Country("169", "Portugal", "351", "PT", "EUR");
        country169.save();
        Country country170 = new Country("170", "Puerto Rico", "1", "PR", "USD");
        country170.save();
        Country country171 = new Country("171", "Qatar", "974", "QA", "QAR");
        country171.save();
        Country country172 = new Country("172", "Reunion", "262", "RE", "EUR");
        country172.save();
        Country country173 = new Country("173", "Romania", "40", "RO", "RON");
        country173.save();
        Country country174 = new Country("174", "Russia", "7", "RU", "RUB");
        country174.save();
        Country country175 = new Country("175", "Rwanda", "250", "RW", "RWF");
        country175.save();
        Country country176 = new Country("176", "Saint Barthelemy", "590", "BL", "EUR");
        country176.save();
        Country country177 = new Country("177", "Saint Helena", "290", "SH", "SHP");
        country177.save();
        Country country178 = new Country("178", "Saint Kitts and Nevis", "1869", "KN", "XCD");
        country178.save();
        Country country179 = new Country("179", "Saint Lucia", "1758", "LC", "XCD");
        country179.save();
        Country country180 = new Country("180", "Saint Martin", "1599", "MF", "EUR");
        country180.save();
        Country country181 = new Country("181", "Saint Pierre and Miquelon", "508", "PM", "EUR");
        country181.save();
        Country country182 = new Country("182", "Saint Vincent and the Grenadines", "1784", "VC", "XCD");
        country182.save();
        Country country183 = new Country("183", "Samoa", "685", "WS", "WST");
        country183.save();
        Country country184 = new Country("184", "San Marino", "378", "SM", "EUR");
        country184.save();
        Country country185 = new Country("185", "Sao Tome and Principe", "239", "ST", "STD");
        country185.save();
        Country country186 = new Country("186", "Saudi Arabia", "966", "SA", "SAR");
        country186.save();
        Country country187 = new Country("187", "Senegal", "221", "SN", "XOF");
        country187.save();
        Country country188 = new Country("188", "Serbia", "381", "RS", "RSD");
        country188.save();
        Country country189 = new Country("189", "Seychelles", "248", "SC", "SCR");
        country189.save();
        Country country190 = new Country("190", "Sierra Leone", "232", "SL", "SLL");
        country190.save();
        Country country191 = new Country("191", "Singapore", "65", "SG", "SGD");
        country191.save();
        Country country192 = new Country("192", "Slovakia", "421", "SK", "EUR");
        country192.save();
        Country country193 = new Country("193", "Slovenia", "386", "SI", "EUR");
        country193.save();
        Country country194 = new Country("194", "Solomon Islands", "677", "SB", "SBD");
        country194.save();
        Country country195 = new Country("195", "Somalia", "252", "SO", "SOS");
        country195.save();
        Country country196 = new Country("196", "South Africa", "27", "ZA", "ZAR");
        country196.save();
        Country country197 = new Country("197", "South Georgia and the South Sandwich Islands", "500", "GS", "");
        country197.save();
        Country country198 = new Country("198", "South Korea", "82", "", "");
        country198.save();
        Country country199 = new Country("199", "Spain", "34", "ES", "EUR");
        country199.save();
        Country country200 = new Country("200", "Sri Lanka", "94", "LK", "LKR");
        country200.save();
        Country country201 = new Country("201", "Sudan", "249", "SD", "SDG");
        country201.save();
        Country country202 = new Country("202", "Suriname", "597", "SR", "SRD");
        country202.save();
        Country country203 = new Country("203", "Svalbard and Jan Mayen", "47", "SJ", "NOK");
        country203.save();
        Country country204 = new Country("204", "Swaziland", "268", "SZ", "SZL");
        country204.save();
        Country country205 = new Country("205", "Sweden", "46", "SE", "SEK");
        country205.save();
        Country country206 = new Country("206", "Switzerland", "41", "CH", "CHF");
        country206.save();
        Country country207 = new Country("207", "Syria", "963", "SY", "SYP");
        country207.save();
        Country country208 = new Country("208", "Taiwan", "886", "TW", "TWD");
        country208.save();
        Country country209 = new Country("209", "Tajikistan", "992", "TJ", "TJS");
        country209.save();
        Country country210 = new Country("210", "Tanzania", "255", "TZ", "TZS");
        country210.save();
        Country country211 = new Country("211", "Thailand", "66", "TH", "THB");
        country211.save();
        Country country212 = new Country("212", "Timor-Leste", "670", "TL", "USD");
        country212.save();
        Country country213 = new Country("213", "Togo", "228", "TG", "XOF");
        country213.save();
        Country country214 = new Country("214", "Tokelau", "690", "TK", "NZD");
        country214.save();
        Country country215 = new Country("215", "Tonga", "676", "TO", "TOP");
        country215.save();
        Country country216 = new Country("216", "Trinidad and Tobago", "1868", "TT", "TTD");
        country216.save();
        Country country217 = new Country("217", "Tunisia", "216", "TN", "TND");
        country217.save();
        Country country218 = new Country("218", "Turkey", "90", "TR", "TRY");
        country218.save();
        Country country219 = new Country("219", "Turkmenistan", "993", "TM", "TMM");
        country219.save();
        Country country220 = new Country("220", "Turks and Caicos Islands", "1649", "TC", "USD");
        country220.save();
        Country country221 = new Country("221", "Tuvalu", "688", "TV", "AUD");
        country221.save();
        Country country222 = new Country("222", "Uganda", "256", "UG", "UGX");
        country222.save();
        Country country223 = new Country("223", "Ukraine", "380", "UA", "UAH");
        country223.save();
        Country country224 = new Country("224", "United Arab Emirates", "971", "AE", "AED");
        country224.save();
        Country country225 = new Country("225", "United Kingdom", "44", "GB", "GBP");
        country225.save();
        // Ids 227 and 226 are saved out of order in the same way. Id 226 is the United States row
        // that the CountryQuasario table reuses.
        Country country226 = new Country("227", "United States Minor Outlying Islands", "808", "UM", "USD");
        country226.save();
        Country country227 = new Country("226", "United States", "1", "US", "USD ");
        country227.save();
        Country country228 = new Country("228", "Uruguay", "598", "UY", "UYU");
        country228.save();
        Country country229 = new Country("229", "Uzbekistan", "998", "UZ", "UZS");
        country229.save();
        Country country230 = new Country("230", "Vanuatu", "678", "VU", "VUV");
        country230.save();
        Country country231 = new Country("231", "Vatican City", "39", "", "");
        country231.save();
        Country country232 = new Country("232", "Venezuela", "58", "VE", "VEF");
        country232.save();
        Country country233 = new Country("233", "Vietnam", "84", "VN", "VND");
        country233.save();
        Country country234 = new Country("234", "Virgin Islands, British", "1284", "VG", "USD");
        country234.save();
        Country country235 = new Country("235", "Virgin Islands, US", "1340", "VI", "USD");
        country235.save();
        Country country236 = new Country("236", "Wallis and Futuna", "681", "WF", "XPF");
        country236.save();
        Country country237 = new Country("237", "Western Sahara", "212", "EH", "MAD");
        country237.save();
        Country country238 = new Country("238", "Yemen", "967", "YE", "YER");
        country238.save();
        Country country239 = new Country("239", "Zambia", "260", "ZM", "ZMK");
        country239.save();
        Country country240 = new Country("240", "Zimbabwe", "263", "ZW", "ZWD");
        country240.save();

        List<Country> newcountries = Country.findWithQuery(Country.class, "Select * from Country");
        COUNTRYLIST = new ArrayList<>();
        COUNTRYLIST.addAll(newcountries);
    }

    /**
     * Seeds the 11 countries of the second table, each reusing the id, name, dialing code, short
     * code and currency of the same country in Database_AddCountry, then rebuilds COUNTRYPOKETLIST
     * from the table as Country objects. Like Database_AddCountry, it inserts without checking for
     * existing rows, so it expects an empty table.
     */
    public static void Database_AddQuasarioCountry() {

        CountryQuasario country1 = new CountryQuasario("13", "Australia", "61", "AU", "AUD");
        country1.save();
        CountryQuasario country2 = new CountryQuasario("37", "Canada", "1", "CA", "CAD");
        country2.save();
        CountryQuasario country3 = new CountryQuasario("96", "Indonesia", "62", "ID", "IDR");
        country3.save();
        CountryQuasario country4 = new CountryQuasario("98", "Iraq", "964", "IQ", "IQD");
        country4.save();
        CountryQuasario country5 = new CountryQuasario("124", "Malaysia", "60", "MY", "MYR");
        country5.save();
        CountryQuasario country6 = new CountryQuasario("149", "New Zealand", "64", "NZ", "NZD");
        country6.save();
        CountryQuasario country7 = new CountryQuasario("152", "Nigeria", "234", "NG", "NGN");
        country7.save();
        CountryQuasario country8 = new CountryQuasario("191", "Singapore", "65", "SG", "SGD");
        country8.save();
        CountryQuasario country9 = new CountryQuasario("211", "Thailand", "66", "TH", "THB");
        country9.save();
        CountryQuasario country10 = new CountryQuasario("226", "United States", "1", "US", "USD ");
        country10.save();
        CountryQuasario country11 = new CountryQuasario("233", "Vietnam", "84", "VN", "VND");
        country11.save();

        List<CountryQuasario> newcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "Select * from Country_Quasario");
        // The table was just filled, so it is empty here only if the saves stored nothing;
        // COUNTRYPOKETLIST is then left as it was.
        if (!newcountries.isEmpty()) {
            COUNTRYPOKETLIST = new ArrayList<>();
            for (int i = 0; i < newcountries.size(); i++) {
                COUNTRYPOKETLIST.add(new Country(newcountries.get(i).getCountryId(), newcountries.get(i).getCountryName(), newcountries.get(i).getCountryCode(), newcountries.get(i).getCountryShortCode(), newcountries.get(i).getCountryCurrencyCode()));
            }
        }
    }

    /**
     * Searches only the 11-row CountryQuasario table by dialing code and returns a new Country for
     * the first match. It returns null when the code belongs to none of those countries, so
     * callers must handle null. For "1", whichever of Canada and the United States the query
     * returns first is used.
     */
    public static Country Database_CheckCountry(String countryCode) {

        List<CountryQuasario> newcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "Select * from Country_Quasario where countrycode = ?", countryCode);
        if (!newcountries.isEmpty())
            return new Country(newcountries.get(0).getCountryId(), newcountries.get(0).getCountryName(), newcountries.get(0).getCountryCode(), newcountries.get(0).getCountryShortCode(), newcountries.get(0).getCountryCurrencyCode());

        return null;
    }

    /**
     * Maps a two-letter short code such as "MY" to its dialing code, 60, using the CountryQuasario
     * table. Any code not in that table, including an empty one, gives 65, the same as the
     * COUNTRY_CODE default.
     */
    public static int Database_GetCountryCodeByShortCode(String countryShortCode) {
        List<CountryQuasario> newcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "Select * from Country_Quasario where countryshortcode = ?", countryShortCode);
        if (!newcountries.isEmpty())
            return newcountries.get(0).getCountryCode();
        else
            return 65;
    }

    /**
     * Returns every stored row of the program for the current consumer. Vouchers that share a
     * program id but differ in serial number all come back.
     */
    public static List<Program> Database_GetProgram(String programID) {

        return Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", "" + CONSUMER_ID, programID);
    }

    /**
     * True when at least one row exists for this consumer and program id, whatever its serial
     * number.
     */
    public static boolean Database_CheckProgramExist(String programID) {
        boolean isExist = false;
        List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", ""+CONSUMER_ID, programID);
        if (!alreadystored.isEmpty())
            isExist = true;

        return isExist;
    }

    /**
     * Also requires the serial number to match, which tells apart rows that share a program id.
     */
    public static boolean Database_CheckProgramExist(String programID, String serialNo) {
        boolean isExist = false;
        List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", ""+CONSUMER_ID, programID, serialNo);
        if (!alreadystored.isEmpty())
            isExist = true;

        return isExist;
    }

    /**
     * For a Program not yet stored, save inserts a new row and returns its id. Calling this for a
     * program that already has a row adds a second one, whereas Database_ReUpdateProgram replaces
     * the stored row.
     */
    public static void Database_AddProgram(Program program) {
        long id = program.save();
        Timber.d("program saved: %d", id);
    }

    /**
     * Replaces the stored copy of a program. Type 3 rows are matched by program id and serial
     * number, other types by program id alone. Only the first matching row is deleted, then
     * programNew is saved with its new flag cleared, so a replacement never shows as new. If
     * nothing matched, this only inserts. The wallet lists are not rebuilt here.
     */
    public static void Database_ReUpdateProgram(Program programNew) {
        Program programToUpdate = null;
        List<Program> alreadystored = new ArrayList<>();
        String programID = programNew.getProgramID();
        int programType = programNew.getProgramType();
        if(programType == 3) {
            String serialNo = programNew.getSerialNumber();
            alreadystored = Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CONSUMER_ID), programID, serialNo);
            if (!alreadystored.isEmpty()) {
                programToUpdate = alreadystored.get(0);
                programToUpdate.delete();
            }
        }
        else {
            alreadystored = Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_id = ?", String.valueOf(CONSUMER_ID), programID);
            if (!alreadystored.isEmpty()) {
                programToUpdate = alreadystored.get(0);
                programToUpdate.delete();
            }
        }

        programNew.setNewFlag(false);
        programNew.save();
    }

    /**
     * Marks the matching voucher's stripe as set. Unlike the three-argument form, it leaves the
     * new flag unchanged.
     */
    public static void Database_UpdateVoucherStripes(String programID, String serialNo) {

        List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?" , ""+CONSUMER_ID, programID, serialNo);
        if (!alreadystored.isEmpty()) {
            alreadystored.get(0).setVoucherStripe(true);
            alreadystored.get(0).save();
        }
    }

    /**
     * voucherStripes "1" sets the stripe and any other text clears it; a null value throws
     * NullPointerException at equals. This form also clears the new flag.
     */
    public static void Database_UpdateVoucherStripes(String programID, String serialNo, String voucherStripes) {
        boolean vcrstripeStatus = false;
        if (voucherStripes.equals("1"))
            vcrstripeStatus = true;

        List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", "" + CONSUMER_ID, programID, serialNo);
        if (!alreadystored.isEmpty()) {
            alreadystored.get(0).setVoucherStripe(vcrstripeStatus);
            alreadystored.get(0).setNewFlag(false);
            alreadystored.get(0).save();
        }

    }

    /**
     * Only the first row with this program id is changed; other rows that share the id keep their
     * flag.
     */
    public static void Database_UpdateNewFlag(String programID, boolean newFlag) {

        List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", "" + CONSUMER_ID, programID);
        if (!alreadystored.isEmpty()) {
            alreadystored.get(0).setNewFlag(newFlag);
            alreadystored.get(0).save();
        }
    }

    /**
     * Type 1 rows are matched by program id alone, while every other type also needs the serial
     * number. Only the first match is deleted, and the wallet lists are then rebuilt so that
     * readers of the static lists see the removal.
     */
    public static void Database_DeleteProgram(int programType, String programID, String serialNo) {

        if (programType != 1) {
            List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CONSUMER_ID), programID, serialNo);
            if (!alreadystored.isEmpty()) {
                alreadystored.get(0).delete();
            }
        } else {
            List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CONSUMER_ID), programID);
            if (!alreadystored.isEmpty()) {
                alreadystored.get(0).delete();
            }
        }

        getDataFromDB();
    }

    /**
     * Also matches the country index, so the same program stored for another country keeps its
     * date. The new date string is stored as given, so the Expiring sort can read it only if it is
     * in MyDateUtil's format. The wallet lists are rebuilt afterwards.
     */
    public static void Database_UpdateDateProgram(String programID, String countryIndex, String ProgramExpiryDate) {
        List<Program> alreadystored = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND country_index = ?", "" + CONSUMER_ID, programID, countryIndex);
        if (!alreadystored.isEmpty()) {
            alreadystored.get(0).setProgramExpiryDate(ProgramExpiryDate);
            alreadystored.get(0).save();
        }

        getDataFromDB();
    }

    /**
     * Builds one Rewards per tier from three encoded strings whose items line up by position. Once
     * decoded, each tier-ID item holds three ':'-separated parts. Tiers "Gold*Silver*",
     * descriptions "A*B*" and IDs "1:10:65*2:11:65*" give Gold with 1, 10, 65 and Silver with 2,
     * 11, 65. A first item of none means no data. Every list needs as many items as the tiers, or
     * get throws IndexOutOfBoundsException.
     */
    public static ArrayList<Rewards> getRewardsArrayStringData(String programTiersString, String tierDescriptionString, String tierIDString)
    {
        ArrayList<Rewards> rewardsList = new ArrayList<>();
        ArrayList<String> programTiers = getListOfItem(programTiersString);
        ArrayList<String> tierDescription = getListOfItem(tierDescriptionString);

        ArrayList<String> tierID = new ArrayList<>();
        ArrayList<String> programTierID = new ArrayList<>();
        ArrayList<String> tierCountryCode = new ArrayList<>();
        // getListOfItem runs again at each use here, so the string is cut, decoded and split every
        // time. Input without any '*' gives an empty list, and get(0) then throws
        // IndexOutOfBoundsException. Each ID item needs at least three parts for get(2).
        if(!getListOfItem(tierIDString).get(0).equalsIgnoreCase("none")) {
            for (int i = 0; i < getListOfItem(tierIDString).size(); i++) {
                tierID.add(getListOfSubItem(getListOfItem(tierIDString).get(i)).get(0));
                programTierID.add(getListOfSubItem(getListOfItem(tierIDString).get(i)).get(1));
                tierCountryCode.add(getListOfSubItem(getListOfItem(tierIDString).get(i)).get(2));
            }
        }

        if(!programTiers.isEmpty()) {
            // Here none must match exactly, whereas the tier-ID check above ignores case.
            if (!programTiers.get(0).equals("none")) {
                for (int x = 0; x < programTiers.size(); x++) {
                    rewardsList.add(new Rewards(programTiers.get(x), tierDescription.get(x), tierID.get(x), programTierID.get(x), tierCountryCode.get(x)));
                }
            }
        }

        return rewardsList;
    }

    /**
     * Builds outlets from six encoded strings that line up by position. Outlet items are name:id,
     * location items are latitude:longitude, and contact, address, building and hours items are
     * plain text. The number of id entries sets the outlet count. Every other list needs at least
     * that many items, and each coordinate must parse as a double, or an exception is thrown.
     */
    public static ArrayList<ParticipatingOutlet> getOutletArrayStringData(String outletString, String outletLongLatString, String outletContactString, String outletAddressString, String outletBuidingString, String outletOpHoursString) {
        ArrayList<String> outlet = getListOfItem(outletString);
        ArrayList<String> outletName = new ArrayList<>();
        ArrayList<String> outletIDList = new ArrayList<>();
        ArrayList<String> arrayDetailList;

        // A first item of none leaves the id list empty, so no outlets are built, whatever the
        // other strings hold.
        if(!getListOfItem(outletString).get(0).equals("none")){
            for(int i = 0; i < outlet.size(); i++)
            {
                arrayDetailList = getListOfSubItem(outlet.get(i));
                outletName.add(arrayDetailList.get(0));
                outletIDList.add(arrayDetailList.get(1));
            }
        }

        ArrayList<String> outletLongLat = getListOfItem(outletLongLatString);
        ArrayList<String> outletLatitude = new ArrayList<>();
        ArrayList<String> outletLongitude = new ArrayList<>();
        ArrayList<String> arrayLongLatList;

        // With none here but outlets present, the coordinate lists stay empty and building the
        // first outlet throws IndexOutOfBoundsException.
        if(!getListOfItem(outletLongLatString).get(0).equals("none")){
            for(int i = 0; i < outletLongLat.size(); i++)
            {
                arrayLongLatList = getListOfSubItem(outletLongLat.get(i));
                outletLatitude.add(arrayLongLatList.get(0));
                outletLongitude.add(arrayLongLatList.get(1));
            }
        }

        ArrayList<String> outletContact = getListOfItem(outletContactString);
        ArrayList<String> outletAddress = getListOfItem(outletAddressString);
        ArrayList<String> outletBuiding = getListOfItem(outletBuidingString);
        ArrayList<String> outletOpHours = getListOfItem(outletOpHoursString);

        ArrayList<ParticipatingOutlet> outletList = new ArrayList<>();
        if (outletIDList != null) {
            for (int i = 0; i < outletIDList.size(); i++) {
                // Longitude is passed before latitude; this order has to stay in step with the
                // ParticipatingOutlet constructor.
                outletList.add(new ParticipatingOutlet(outletIDList.get(i), outletName.get(i), outletBuiding.get(i), outletAddress.get(i), Double.parseDouble(outletLongitude.get(i)), Double.parseDouble(outletLatitude.get(i)), outletOpHours.get(i), outletContact.get(i)));
            }
        }

        return outletList;
    }

    /**
     * Cuts the text at the last *%8%* marker and decodes it through splittingPattern, then returns
     * the text before each '*'. Every item must end with '*': "a*b*c" gives [a, b] and drops c,
     * "a**b*" gives [a, "", b], and text without any '*' gives an empty list.
     */
    private static ArrayList<String> getListOfItem(String testpattern) {

        String test = splittingPattern(testpattern);
        ArrayList<String> alist = new ArrayList<>();

        int index = 0;
        Pattern p = Pattern.compile("[*]");
        Matcher m = p.matcher(test);
        while (m.find()) {
            String md = test.substring(index, m.start());
            alist.add(md);
            // The next item starts just after this '*', so consecutive stars yield empty items
            // rather than being merged.
            index = m.end();
        }

        return alist;
    }

    /**
     * Splits on ':' with String.split, which drops trailing empty parts: "1:10:65" gives [1, 10,
     * 65], "1:10:" gives [1, 10], and "" gives one empty string. Callers index the parts directly,
     * so fewer parts than expected throw IndexOutOfBoundsException.
     */
    private static ArrayList<String> getListOfSubItem(String testpattern) {
        ArrayList<String> alist = new ArrayList<>();
        String temptext = (testpattern);

        String tempList[] = temptext.split("[:]");
        for(int i = 0; i < tempList.length; i++) {
            alist.add(tempList[i]);
        }

        return alist;
    }

    /**
     * Computes the great-circle distance by the spherical law of cosines. The central angle in
     * degrees is multiplied by 60 nautical miles per degree and 1.1515 statute miles per nautical
     * mile, giving miles. "K" converts to kilometres, "N" to nautical miles, and any other unit
     * leaves miles. One degree along a meridian gives about 69.09 miles, or 111.19 km.
     */
    private static double getLocationDistance(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // acos turns the cosine sum into the central angle in radians, from 0 for the same point
        // to PI for opposite points.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        // Every caller in this class passes the literal "K", so getDataFromDB compares kilometres.
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * Math.sin and Math.cos take radians, so every coordinate and the longitude gap are converted
     * first; 90 degrees becomes about 1.5708.
     */
    static private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Turns the angle from acos back into degrees so that the 60-per-degree factor applies.
     */
    static private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}
