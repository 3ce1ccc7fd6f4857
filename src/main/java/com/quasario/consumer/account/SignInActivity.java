/*
 * Signs a consumer in with email and password. The sign-in button checks the fields locally, then
 * networkLogin runs SignInAsyncTask behind a modal progress dialog, and its callback branches on
 * the returned status string. On success, cacheConsumer copies the consumer into static CommonUtil
 * fields and the shared preferences file, ServerSendPNSTask is started with the consumer's logout
 * string, and CommonUtil.getDataFromDB is called. The user then moves to AutoSyncActivity or, for
 * an incomplete profile, ProfileActivity. The same preferences file is read at startup to prefill
 * the form, so what cacheConsumer writes is what this screen shows next time.
 */
package com.quasario.consumer.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.DialogUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.object.Consumer;
import com.quasario.consumer.utilities.object.Country;
import com.quasario.consumer.utilities.task.ServerSendPNSTask;
import com.quasario.consumer.utilities.task.SignInAsyncTask;

public class SignInActivity extends AppCompatActivity {

    private EditText mTxtEmailByEmail;
    private EditText mTxtPasswordByEmail;
    private Button mButtonSignInByEmail;
    private RelativeLayout mButtonForgotPasswordByEmail;
    private LinearLayout mButtonFacebookLoginByEmail;

    /**
     * A new dialog is created on each networkLogin call, and only the latest one is dismissed by
     * cancelProgressDialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    private void initViews() {
        mTxtEmailByEmail = (EditText) findViewById(R.id.txtEmailByEmail);
        mTxtPasswordByEmail = (EditText) findViewById(R.id.txtPasswordByEmail);

        mButtonSignInByEmail = (Button) findViewById(R.id.buttonSignInByEmail);
        mButtonForgotPasswordByEmail = (RelativeLayout) findViewById(R.id.buttonForgotPassowordByEmail);
        mButtonFacebookLoginByEmail = (LinearLayout) findViewById(R.id.buttonFacebookLoginByEmail);

        // Sign In
        mButtonSignInByEmail.setOnClickListener(v -> {
            CommonUtil.hideKeyBoard(this, v);
            // Trimming means input of only spaces counts as empty, and the pattern check never
            // sees surrounding whitespace.
            String consumerEmail = mTxtEmailByEmail.getText().toString().trim();
            if (consumerEmail.isEmpty() || consumerEmail.length() == 0) {
                // Checks run in order (empty email, email format, then empty password), so only
                // the first failing rule is reported in the alert.
                DialogUtil.showAlertWithOk(this, "Sign In", getString(R.string.login_enter_email));
            } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(consumerEmail).matches()) {
                DialogUtil.showAlertWithOk(this, "Sign In", getString(R.string.login_valid_email));
            } else {
                // The password is read only after the email passes, and it is trimmed too, so
                // leading or trailing spaces are dropped before sending.
                String consumerPassword = mTxtPasswordByEmail.getText().toString().trim();
                if (consumerPassword.isEmpty() || consumerPassword.length() == 0) {
                    DialogUtil.showAlertWithOk(this, "Sign In", getString(R.string.login_enter_password));
                } else {
                    // Consumer Login Network Code
                    networkLogin(consumerEmail, consumerPassword);
                }
            }

        });

        // Forgot Password
        mButtonForgotPasswordByEmail.setOnClickListener(v -> {
            Intent intent = new Intent(this, ForgotPasswordByEmailActivity.class);
            startActivity(intent);
        });

        // Facebook
        mButtonFacebookLoginByEmail.setOnClickListener(v -> {
            Intent intent = new Intent(this, FacebookSignInActivity.class);
            startActivity(intent);
        });

        // Mode 0 is MODE_PRIVATE. cacheConsumer removes CONSUMER_Password after a successful
        // sign-in, so the password branch fills the field only while that key still exists, and
        // usually just the email is prefilled.
        SharedPreferences getPrefs = getSharedPreferences("QuasarioSharedPreferences", 0);
        if (getPrefs.contains("CONSUMER_Email")) {
            mTxtEmailByEmail.setText(getPrefs.getString("CONSUMER_Email", ""));
        }

        if (getPrefs.contains("CONSUMER_Password")) {
            mTxtPasswordByEmail.setText(getPrefs.getString("CONSUMER_Password", ""));
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so it stays until one of the callbacks calls
        // cancelProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        // The field is null until the first showProgressDialog, so calling this before any sign-in
        // attempt does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void forceLogout(String token) {

        // The token is the value the server returned in getPnsStringForceToLogout for the consumer
        // who just signed in.
        ServerSendPNSTask task = new ServerSendPNSTask(token);

        task.execute(new String[]{ConsumerUrl.SERVERSENDPNS_URL});
    }

    private void gotoSync() {
        Intent intent = new Intent(this, AutoSyncActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back in
        // AutoSyncActivity does not return to sign-in or any earlier screen; finish also ends this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void gotoProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // The IncompleteForm extra tells ProfileActivity which flow opened it; SignUpActivity
        // sends the value SignUpActivity instead.
        intent.putExtra("profilecomefrom", "IncompleteForm");
        startActivity(intent);
        finish();
    }

    private void networkLogin(String emailId, String password) {

        // Without a connection, no task is started and no progress dialog is shown, so there is
        // nothing to dismiss.
        if (!ConnectionUtil.isInternetConnected(SignInActivity.this)) {
            DialogUtil.showAlertWithOk(this, getString(R.string.network), getString(R.string.no_internet_connection));
        } else {
            showProgressDialog();

            // The current value of CommonUtil.DEVICE_TOKEN is read at this moment and sent with
            // the credentials.
            SignInAsyncTask taskCard = new SignInAsyncTask(emailId, password, 1, CommonUtil.DEVICE_TOKEN, new SignInAsyncTask.Callback() {

                @Override
                public void onSuccess(Consumer consumer) {
                    cancelProgressDialog();
                    // Status is compared as text, ignoring case. "true" or "1" means full success,
                    // "2" means a sign-in whose profile still needs completing, and anything else
                    // is a failure whose prompt message is shown. For example, "TRUE" goes to sync
                    // and "2" goes to the profile screen.
                    if (consumer.getStatus().equalsIgnoreCase("true") || consumer.getStatus().equalsIgnoreCase("1")) {
                        // Consumer login successful
                        cacheConsumer(consumer);
                        // This runs after cacheConsumer so the static fields are filled before
                        // data loading; AsyncTask.execute returns at once, so navigation does not
                        // wait for this task.
                        forceLogout(consumer.getPnsStringForceToLogout());
                        CommonUtil.getDataFromDB();
                        // Goto Syncing
                        gotoSync();
                    } else if (consumer.getStatus().equalsIgnoreCase("2")) {
                        // Consumer logged in with an incomplete profile
                        cacheConsumer(consumer);
                        forceLogout(consumer.getPnsStringForceToLogout());
                        CommonUtil.getDataFromDB();
                        // Goto Profile
                        gotoProfile();
                    } else {
                        String message = consumer.getPromptMessage();
                        DialogUtil.showAlertWithOk(SignInActivity.this, getString(R.string.app_name), message);
                    }
                }

                @Override
                public void onError(String error) {
                    // The dialog is dismissed on both outcomes before any alert appears, so it
                    // never stays over the message.
                    cancelProgressDialog();
                    DialogUtil.showAlertWithOk(SignInActivity.this, getString(R.string.error), error);
                }
            });


            taskCard.execute(new String[]{ConsumerUrl.SIGNIN_URL});
        }
    }

    private void cacheConsumer(Consumer consumer) {
        // Integer.parseInt throws NumberFormatException if the user ID or device token ID is not a
        // plain integer string, which stops the method before anything is written to preferences.
        CommonUtil.CONSUMER_ID = Integer.parseInt(consumer.getUserID());
        CommonUtil.CONSUMER_Email = consumer.getConsumerEmail();
        CommonUtil.CONSUMER_Password = consumer.getConsumerPassword();
        CommonUtil.CONSUMER_Name = consumer.getFullname();
        CommonUtil.CONSUMER_Gender = consumer.getGender();
        // Spaces become commas, so "65 91234567" is stored as "65,91234567" and split below into
        // ["65", "91234567"], whose first part is passed to Database_CheckCountry.
        CommonUtil.CONSUMER_MobileNo = consumer.getMobileNo().replace(" ", ",");
        CommonUtil.CONSUMER_MobileVerifiedFlag = consumer.getVerifiedFlag();
        CommonUtil.CONSUMER_ProfPicURL = consumer.getProfileImageURL();
        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(consumer.getDeviceTokenID());
        CommonUtil.WALLETPROGRAMAVAILABILITY = consumer.getWalletProgramAvailability();

        String[] phoneDetails = CommonUtil.CONSUMER_MobileNo.split(",");
        // split drops trailing empty strings, so a number made only of spaces turns into only
        // commas and yields an empty array; this guard skips the lookup in that case.
        if (phoneDetails.length > 0) {
            Country country = CommonUtil.Database_CheckCountry(phoneDetails[0]);
            // When no country matches, the COUNTRY_* fields keep whatever values they already had,
            // and those older values are what get written to preferences below.
            if (country != null) {
                CommonUtil.COUNTRY_INDEX = country.getCountryId();
                CommonUtil.COUNTRY_NAME = country.getCountryName();
                CommonUtil.COUNTRY_CODE = country.getCountryCode();
                CommonUtil.COUNTRY_SHORT_CODE = country.getCountryShortCode();
                CommonUtil.COUNTRY_CURRENCY = country.getCountryCurrencyCode();
            }
        }


        SharedPreferences getPrefs = getSharedPreferences("QuasarioSharedPreferences", 0);
        SharedPreferences.Editor editor = getPrefs.edit();
        editor.putBoolean("LoginStatus", true);
        editor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
        editor.putString("CONSUMER_Email", CommonUtil.CONSUMER_Email);
        // The password key is deleted rather than stored, although the value is still held in
        // CommonUtil.CONSUMER_Password for this process.
        editor.remove("CONSUMER_Password");
        editor.putString("CONSUMER_Name", CommonUtil.CONSUMER_Name);
        editor.putString("CONSUMER_Gender", CommonUtil.CONSUMER_Gender);
        editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
        editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
        editor.putInt("DEVICE_TOKEN_ID", CommonUtil.DEVICE_TOKEN_ID);
        editor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
        editor.putInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
        editor.putString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
        editor.putInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
        editor.putString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
        editor.putString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so the next activity reads the new values.
        editor.apply();
    }
}
