/*
 * Entry screen offering sign-in and sign-up that also does start-up work. It asks for
 * READ_PHONE_STATE and reads the IMEI when that permission is granted. It clears the first-launch
 * flag in QuasarioSharedPreferences and starts RegistrationIntentService when Google Play Services
 * is available. For a stored login, it restores the consumer's details into CommonUtil and jumps
 * to AutoSyncActivity. A local broadcast receiver, live between onStart and onStop, sets
 * isGCMRegistrationDone from the default preferences and schedules onAsyncCompleted after the
 * splash delay.
 */
package com.quasario.consumer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quasario.consumer.account.SignInActivity;
import com.quasario.consumer.account.SignUpActivity;

public class MainActivity extends AppCompatActivity {
    /**
     * Its callback reads pref and handler. onCreate sets both before onStart registers the
     * receiver, so they are in place whenever a broadcast arrives.
     */
    private BroadcastReceiver mGCMRegistrationBroadcastReceiver;
    /**
     * Set by the handler 2 seconds after onCreate, or 2 seconds after a registration broadcast;
     * read by onAsyncCompleted.
     */
    private boolean isSplashScreenTimeoutDone;
    /**
     * Set only by the receiver; read by onAsyncCompleted and onAsyncFailed.
     */
    private boolean isGCMRegistrationDone;
    /**
     * Request code passed to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Delay in milliseconds for the splash flag; five times this gives the onAsyncFailed delay.
     */
    private static final int SPLASH_TIME_OUT = 2000;
    /**
     * Matched in onRequestPermissionsResult to recognise the phone-state request.
     */
    private static final int PHONE_PERMISSION_REQUEST = 1000;
    private Handler handler;
    private SharedPreferences pref;

    public MainActivity() {
        isSplashScreenTimeoutDone = false;
        isGCMRegistrationDone = false;
        mGCMRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents whose message extra is "registrationComplete" are acted on.
                if (intent.getStringExtra("com.quasario.consumer.message").equals("registrationComplete")) {
                    // Registration counts as done if the token was already marked as sent, or if a
                    // device token is stored; in the second case the sent flag is saved for later
                    // launches.
                    if (pref.getBoolean("sentTokenToServer", false)) {
                        isGCMRegistrationDone = true;
                    } else {
                        if (pref.getString(CommonUtil.DEVICE_TOKEN, null) != null) {
                            isGCMRegistrationDone = true;
                            pref.edit().putBoolean("sentTokenToServer", true).apply();
                        }
                    }
                    // Sets the splash flag 2 seconds after the broadcast, then re-checks both
                    // flags through onAsyncCompleted.
                    handler.postDelayed(() -> {
                        isSplashScreenTimeoutDone = true;
                        onAsyncCompleted();
                    }, SPLASH_TIME_OUT);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The default preferences hold the token flags, while the named file below holds login and
        // first-launch state; these are two separate stores.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        initializeLayout();
        checkPermission();
        // The request from checkPermission answers asynchronously, so the IMEI is read here only
        // when the permission was already granted.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            CommonUtil.getIMEI(MainActivity.this);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        // Reads true when nothing is stored yet, so CommonUtil sees true during
        // Database_GetCountry on a first launch. The flag is then cleared in memory and persisted
        // as false.
        CommonUtil.NEWONPOKET = sharedPreferences.getBoolean("NEWONPOKET", true);
        CommonUtil.PROGRAMUPDATED = false;
        CommonUtil.Database_GetCountry();
        CommonUtil.NEWONPOKET = false;
        editor = sharedPreferences.edit();
        editor.putBoolean("NEWONPOKET", false);
        editor.apply();
        // The registration service starts only with Play Services; otherwise checkPlayServices has
        // already shown a dialog or finished the activity.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        // Missing keys fall back to 0 for ints and null for strings. The country and sort fields
        // fall back to their current CommonUtil values.
        if (sharedPreferences.getBoolean("LoginStatus", false)) {
            CommonUtil.CONSUMER_ID = sharedPreferences.getInt("CONSUMER_ID", 0);
            CommonUtil.CONSUMER_Email = sharedPreferences.getString("CONSUMER_Email", null);
            CommonUtil.CONSUMER_Password = sharedPreferences.getString("CONSUMER_Password", null);
            CommonUtil.CONSUMER_Name = sharedPreferences.getString("CONSUMER_Name", null);
            CommonUtil.CONSUMER_Gender = sharedPreferences.getString("CONSUMER_Gender", null);
            CommonUtil.CONSUMER_MobileNo = sharedPreferences.getString("CONSUMER_MobileNo", null);
            CommonUtil.CONSUMER_MobileVerifiedFlag = sharedPreferences.getInt("CONSUMER_MobileVerifiedFlag", 0);
            CommonUtil.CONSUMER_ProfPicURL = sharedPreferences.getString("CONSUMER_ProfPicURL", null);
            CommonUtil.DEVICE_TOKEN_ID = sharedPreferences.getInt("DEVICE_TOKEN_ID", 0);
            CommonUtil.COUNTRY_INDEX = sharedPreferences.getInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
            CommonUtil.COUNTRY_NAME = sharedPreferences.getString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
            CommonUtil.COUNTRY_CODE = sharedPreferences.getInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
            CommonUtil.COUNTRY_SHORT_CODE = sharedPreferences.getString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
            CommonUtil.COUNTRY_CURRENCY = sharedPreferences.getString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
            CommonUtil.SelectedWallet_SortBy = sharedPreferences.getString("SelectedWallet_SortBy", CommonUtil.SelectedWallet_SortBy);
            // Launches the sync screen in a cleared task; the rest of onCreate still runs
            // afterwards.
            gotoSync();
        }
        // Bound to the main looper, so the delayed callbacks run on the UI thread. SPLASH_TIME_OUT
        // * 5 is 10000 ms.
        handler = new Handler(getMainLooper());
        handler.postDelayed(() -> isSplashScreenTimeoutDone = true, SPLASH_TIME_OUT);
        handler.postDelayed(this::onAsyncFailed, SPLASH_TIME_OUT * 5);
    }

    private void initializeLayout() {
        Button mButtonSignIn = findViewById(R.id.buttonSignIn);
        mButtonSignIn.setOnClickListener(v -> gotoSignIn());
        Button mButtonSignUp = findViewById(R.id.buttonSignUp);
        mButtonSignUp.setOnClickListener(v -> gotoSignUp());
    }

    private void gotoSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    private void gotoSignIn() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }

    private void gotoSync() {
        Intent intent = new Intent(this, AutoSyncActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play Services dialog; any
     * other error shows a toast and finishes the activity. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receives only local broadcasts with action com.quasario.consumer.event. It is
        // unregistered in onStop, so it never fires while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMRegistrationBroadcastReceiver, new IntentFilter("com.quasario.consumer.event"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMRegistrationBroadcastReceiver);
    }

    private void onAsyncCompleted() {
        if (!isGCMRegistrationDone || !isSplashScreenTimeoutDone) {
            return;
        } else {
        }
    }

    private void onAsyncFailed() {
        if (isGCMRegistrationDone)
            return;
    }

    private void checkPermission() {
        // Does nothing when the permission is already granted. When the system says a rationale is
        // due, only the snackbar appears and no request is made here; otherwise the permission is
        // requested directly and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.READ_PHONE_STATE")) {
                showSnackBar();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, PHONE_PERMISSION_REQUEST);
            }
        }
    }

    private void showSnackBar() {
        // Indefinite: it stays on screen until OK dismisses it.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.constraintLayout), R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.ok, v -> snackbar.dismiss());
        snackbar.show();
        View view = snackbar.getView();
        // The message is turned white through the snackbar's own text view, looked up by its id.
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PHONE_PERMISSION_REQUEST) {
            // An empty result array, as from an interrupted request, is ignored. On denial the
            // rationale is shown again only if the system still allows one.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, "android.permission.READ_PHONE_STATE")) {
                    showSnackBar();
                }
            }
        }
    }
}
