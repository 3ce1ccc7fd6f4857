/*
 * Lets the user enter a mobile number, asks the server to send a passcode for it, checks the typed
 * code against that passcode on the device, and then confirms the verification with the server.
 * When the launching intent carries extras, onCreate shows the number-entry panel. Submitting it
 * builds phoneNo and sends request type 12. A success reply stores passcode and swaps to the
 * code-entry panel, whose verify button sends request type 13. The fields phoneNo, passcode and
 * previouspage carry state between these steps, and results are written to static CommonUtil
 * fields and persisted in SharedPreferences.
 */
package com.quasario.consumer.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.maintools.CountryActivity;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.VerifyPhoneNoAsyncTask;

import java.util.List;

import timber.log.Timber;

public class VerifyMobileNoActivity extends AppCompatActivity {

    private String TAG = VerifyMobileNoActivity.class.getSimpleName();
    private int EnableThisLog = 1;

    private Context context;
    private Toolbar toolbar, toolbarRed;
    private TextView mTxtActivityTitle, mTxtActivityTitleRed;
    private LinearLayout mLayoutContent;
    private TextView mLabelSubtitle;
    private EditText mTxtVerifyCode;
    private TextView mLabelDesc;
    private Button mButtonVerify;
    private RelativeLayout mButtonSendAgain;
    private TextView mLabelSendAgain;
    private ProgressDialog progressDialog;

    /**
     * Result of the last local comparison in checkverifynumber; it is overwritten on every tap of
     * the verify button.
     */
    private boolean verifystatus = false;
    /**
     * Filled from the third element of a successful request-type-12 reply and compared against the
     * typed code; a repeated send replaces it.
     */
    private String passcode = "";
    /**
     * Holds "countrycode,number" with no leading plus, for example "60,123456". It is set only by
     * navigateToVerifynumber and reused by "send again" and by the final verify call.
     */
    private String phoneNo = "";

    //enter mobile elements
    private RelativeLayout mLayoutByMobile;
    private TextView mTxtCountryCodeTitle, mTxtCountry;
    private EditText mTxtPhoneCodeByMobile, mTxtPhoneByMobile;
    private TextView mTxtErrorMessageByMobile;
    private Button mButtonSubmitByMobile;

    /**
     * Value of the "verifycomefrom" extra; after a successful verification it decides whether to
     * open the profile, open change-password, or just finish.
     */
    private String previouspage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_no);

        // The application context is kept for hiding the keyboard in the text watcher, not for
        // building dialogs, which use the activity itself.
        context = getApplicationContext();
        generateActionToolbar();
        initializeLayout();

        Intent intent = getIntent();
        // Every branch below calls the same method, so the entry panel is built whenever extras
        // exist, whatever previouspage holds.
        if (intent != null) {
            if (intent.getExtras() != null) {
                previouspage = intent.getStringExtra("verifycomefrom");

                if (previouspage != null) {
                    if (previouspage.equalsIgnoreCase("WalletToFriendActivity")) {
                        generateEnterMobileLayout();
                    } else if (previouspage.equalsIgnoreCase("MoreFragment")) {
                        generateEnterMobileLayout();
                    } else {
                        generateEnterMobileLayout();
                    }
                } else {
                    generateEnterMobileLayout();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag makes the country selection apply once: the code and name are copied into the
        // entry fields, and the flag is cleared so later resumes keep what the user typed.
        if (CommonUtil.REFRESHPHONECODE) {
            mTxtPhoneCodeByMobile.setText(CommonUtil.SELECTEDCOUNTRYCODE);
            CommonUtil.REFRESHPHONECODE = false;

            mTxtCountry.setText(CommonUtil.SELECTEDCOUNTRYNAME);
        }
    }

    /**
     * Both toolbars get the same title so the screen reads the same whichever one is visible.
     * layoutContent is looked up here because generateEnterMobileLayout hides it.
     */
    private void generateActionToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        toolbarRed = (Toolbar) findViewById(R.id.toolbarRed);
        toolbarRed.setTitle("");

        mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText(getString(R.string.verify_no_title));

        mTxtActivityTitleRed = (TextView) findViewById(R.id.txtActivityTitleRed);
        mTxtActivityTitleRed.setText(getString(R.string.verify_no_title));

        mLayoutContent = (LinearLayout) findViewById(R.id.layoutContent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) arrow closes this screen; the call still falls through to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the code-entry panel, which stays hidden until a passcode request succeeds.
     */
    private void initializeLayout() {

        mLabelSubtitle = (TextView) findViewById(R.id.labelSubtitle);
        mTxtVerifyCode = (EditText) findViewById(R.id.txtVerifyCode);

        mLabelDesc = (TextView) findViewById(R.id.labelDesc);
        mButtonVerify = (Button) findViewById(R.id.buttonVerify);
        mButtonSendAgain = (RelativeLayout) findViewById(R.id.buttonSendAgain);
        mLabelSendAgain = (TextView) findViewById(R.id.labelSendAgain);

        mButtonVerify.setOnClickListener(v -> {
            checkverifynumber();
        });
        // "Send again" resends to the phoneNo built by the last submit, so it repeats the request
        // for the same number.
        mButtonSendAgain.setOnClickListener(v -> prepareVerifyAsyncTask(phoneNo));

        mTxtVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Once five or more characters are typed the keyboard is hidden, so the verify
                // button is not covered.
                if (mTxtVerifyCode.getText().length() >= 5) {
                    CommonUtil.hideKeyBoard(VerifyMobileNoActivity.this.context, mTxtVerifyCode);
                }
            }
        });
    }

    /**
     * Shows the number-entry panel under the red toolbar, which becomes the action bar so the up
     * arrow works, and hides the code-entry content.
     */
    private void generateEnterMobileLayout() {

        showDarkToolbar();

        setSupportActionBar(toolbarRed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mLayoutContent.setVisibility(View.GONE);

        mLayoutByMobile = (RelativeLayout) findViewById(R.id.layoutByMobile);
        mLayoutByMobile.setVisibility(View.VISIBLE);

        mTxtCountryCodeTitle = (TextView) findViewById(R.id.txtCountryCodeTitle);
        mTxtCountry = (TextView) findViewById(R.id.txtCountry);

        mTxtPhoneCodeByMobile = (EditText) findViewById(R.id.txtPhoneCodeByMobile);
        mTxtPhoneByMobile = (EditText) findViewById(R.id.txtPhoneByMobile);
        mTxtErrorMessageByMobile = (TextView) findViewById(R.id.txtErrorMessageByMobile);
        mTxtErrorMessageByMobile.setVisibility(View.GONE);
        mTxtErrorMessageByMobile.setText("");
        mButtonSubmitByMobile = (Button) findViewById(R.id.buttonSubmitByMobile);

        // Prefills from the stored number unless it is empty or "none". For "60,123456" (or "60
        // 123456") the code field gets "+60", the number field gets "123456", and countrycode is
        // "60". A number with neither separator leaves both fields blank.
        if (!CommonUtil.CONSUMER_MobileNo.equals("") && !CommonUtil.CONSUMER_MobileNo.equals("none")) {
            String num[] = {};
            String countrycode = "";

            if (CommonUtil.CONSUMER_MobileNo.contains(",")) {
                num = CommonUtil.CONSUMER_MobileNo.split(",");
                mTxtPhoneCodeByMobile.setText("+" + num[0]);
                mTxtPhoneByMobile.setText(num[1]);
                countrycode = num[0];
            } else if (CommonUtil.CONSUMER_MobileNo.contains(" ")) {
                num = CommonUtil.CONSUMER_MobileNo.split(" ");
                mTxtPhoneCodeByMobile.setText("+" + num[0]);
                mTxtPhoneByMobile.setText(num[1]);
                countrycode = num[0];
            }

            // A country already picked in the country list wins; otherwise the name is derived
            // from the code split out above, which is empty if no separator was found.
            if(CommonUtil.SELECTEDCOUNTRYNAME.equals("")){
                mTxtCountry.setText(CommonUtil.getMobileCountry(countrycode));
            }else{
                mTxtCountry.setText(CommonUtil.SELECTEDCOUNTRYNAME);
            }
        }

        // Tapping the code field opens the country list with list type 1; onResume then reads the
        // CommonUtil selection fields when the user comes back.
        mTxtPhoneCodeByMobile.setOnClickListener(v -> {
            Intent intent = new Intent(VerifyMobileNoActivity.this, CountryActivity.class);
            intent.putExtra("CountryListType", 1);
            startActivity(intent);
        });

        mButtonSubmitByMobile.setOnClickListener(this::navigateToVerifynumber);
    }

    /**
     * Builds phoneNo in the same comma form that generateEnterMobileLayout splits, removing one
     * leading plus. For example, "+60" and " 123456 " become "60,123456", which is then sent with
     * request type 12.
     */
    private void navigateToVerifynumber(View view) {

        CommonUtil.hideKeyBoard(this, view);

        String phonecodeForAPI = mTxtPhoneCodeByMobile.getText().toString().trim();
        String cleanphonecode = phonecodeForAPI;
        if (cleanphonecode.startsWith("+")) {
            cleanphonecode = cleanphonecode.substring(1);
        }

        phoneNo = cleanphonecode + "," + mTxtPhoneByMobile.getText().toString().trim();

        prepareVerifyAsyncTask(phoneNo);
    }

    private void checkverifynumber() {

        // The trimmed entry must equal the passcode exactly; only a match calls the server with
        // request type 13.
        if (mTxtVerifyCode.getText().toString().trim().equals(passcode)) {
            verifystatus = true;
        } else {
            verifystatus = false;
        }

        // check if verify code is correct
        if (verifystatus) {
            verifyAsyncTask(phoneNo, passcode);
        } else {
            String alertmessage = "";

            // An empty entry and a wrong entry get different messages so the user knows which case
            // applies.
            if (mTxtVerifyCode.getText().toString().trim().equals("")) {
                alertmessage = "Please enter the Pass code";
            } else {
                alertmessage = "Wrong Pass code";
            }

            CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, alertmessage, getString(R.string.text_ok));
        }
    }

    private void gotoProfile() {

        // Tells the profile screen where it was opened from; finish() removes this screen so Back
        // does not return to a verified flow.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("profilecomefrom", "VerifyMobileNoActivity");
        startActivity(intent);
        finish();
    }

    private void gotoChangePassword() {

        // Finishing here likewise keeps this screen out of the back stack after the
        // change-password screen opens.
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
        finish();
    }

    private void showDarkToolbar() {

        // Only the red toolbar is shown while the number-entry panel is visible.
        toolbar.setVisibility(View.GONE);
        toolbarRed.setVisibility(View.VISIBLE);

    }

    private void showLightToolbar() {

        toolbarRed.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showProgressDialog() {
        // Each call makes a new, non-cancellable dialog and replaces the reference;
        // cancelProgressDialog dismisses whichever one was created last.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void prepareVerifyAsyncTask(String phoneNo) {

        // Without a connection nothing is sent and no message is shown.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            showProgressDialog();

            VerifyPhoneNoAsyncTask taskPrepareVerify = null;

            // Request type 12 carries the phone number and device token but no passcode; the reply
            // supplies the passcode.
            taskPrepareVerify = new VerifyPhoneNoAsyncTask(
                    12,
                    phoneNo,
                    CommonUtil.DEVICE_TOKEN,
                    new VerifyPhoneNoAsyncTask.Callback() {

                        @Override
                        public void onSuccess(List<String> results) {

                            cancelProgressDialog();

                            // The reply list is read by position: [0] status, [1] message, [2]
                            // passcode. Status "true" or "1" means a code was issued; "3" means
                            // the number is treated as already verified; any other status shows
                            // [1] as an error.
                            if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                                String msg = results.get(1);
                                passcode = results.get(2);
                                Timber.d("pass code received");

                                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(VerifyMobileNoActivity.this);
                                alertbuilder.setMessage(msg)
                                        .setPositiveButton(R.string.ok, (dialog, id) -> {
                                            dialog.dismiss();

                                            // The panels swap only after the user taps OK, so the
                                            // code-entry panel appears after the message is read.
                                            mLayoutByMobile.setVisibility(View.GONE);
                                            mLayoutContent.setVisibility(View.VISIBLE);
                                        });
                                AlertDialog alert = alertbuilder.create();
                                alert.show();

                            } else if (results.get(0).equalsIgnoreCase("3")) {
                                String msg = results.get(1);

                                // For status "3" the verified flag is set and persisted without
                                // the code step, REFRESH_MYID is raised for other screens, and the
                                // activity closes when OK is tapped.
                                CommonUtil.REFRESH_MYID = true;
                                CommonUtil.CONSUMER_MobileVerifiedFlag = 1;
                                SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                                editor.apply();

                                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(VerifyMobileNoActivity.this);
                                alertbuilder.setMessage(msg)
                                        .setPositiveButton(R.string.ok, (dialog, id) -> {
                                            dialog.dismiss();
                                            VerifyMobileNoActivity.this.finish();
                                        });
                                AlertDialog alert = alertbuilder.create();
                                alert.show();

                            } else {
                                String alertmessage = results.get(1);
                                CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, alertmessage, getString(R.string.text_ok));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            cancelProgressDialog();
                            CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, error, getString(R.string.text_ok));
                        }

                    });

            taskPrepareVerify.execute(ConsumerUrl.VERIFYPHONENO_URL);
        }
    }

    /**
     * Unlike the request step, no progress dialog is shown while this call runs.
     */
    private void verifyAsyncTask(String phoneNo, String passcode) {

        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            VerifyPhoneNoAsyncTask taskVerify = null;

            // Request type 13 adds the passcode the user matched, so the server confirms the same
            // code it issued.
            taskVerify = new VerifyPhoneNoAsyncTask(
                    13,
                    phoneNo,
                    CommonUtil.DEVICE_TOKEN,
                    passcode,
                    new VerifyPhoneNoAsyncTask.Callback() {

                        @Override
                        public void onSuccess(List<String> results) {
                            // On success [1] is the message and [2] is either "none" or an integer
                            // gift-voucher status; a value that is not a number would make
                            // parseInt throw.
                            if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                                String successmessage = results.get(1);

                                if (!results.get(2).equalsIgnoreCase("none")) {
                                    CommonUtil.GIFTVOUCHERSTATUS = Integer.parseInt(results.get(2).trim());
                                }

                                // The number is stored in its comma form, which the split logic in
                                // generateEnterMobileLayout expects the next time this screen
                                // opens.
                                CommonUtil.CONSUMER_MobileNo = phoneNo;
                                CommonUtil.CONSUMER_MobileVerifiedFlag = 1;
                                // Persisting both values lets the verified number and flag survive
                                // process restarts; apply() writes them asynchronously.
                                SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                                editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                                editor.apply();
                                CommonUtil.REFRESH_MYID = true;


                                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(VerifyMobileNoActivity.this);
                                alertbuilder.setMessage(successmessage)
                                        .setPositiveButton(R.string.ok, (dialog, id) -> {
                                            dialog.dismiss();
                                            // Sign-up leads to the profile screen, forgot-password
                                            // leads to change-password, and the MoreFragment and
                                            // WalletToFriendActivity origins just close. A null or
                                            // other origin leaves this screen open after the
                                            // dialog is dismissed.
                                            if (previouspage != null) {
                                                if (previouspage.equalsIgnoreCase("SignUpActivityMobile")) {
                                                    VerifyMobileNoActivity.this.gotoProfile();
                                                } else if (previouspage.equalsIgnoreCase("ForgotPasswordByMobileActivity")) {
                                                    VerifyMobileNoActivity.this.gotoChangePassword();
                                                } else if (previouspage.equalsIgnoreCase("MoreFragment")) {
                                                    VerifyMobileNoActivity.this.finish();
                                                } else if (previouspage.equalsIgnoreCase("WalletToFriendActivity")) {
                                                    VerifyMobileNoActivity.this.finish();
                                                }
                                            }
                                        });
                                AlertDialog alert = alertbuilder.create();
                                alert.show();

                            } else {
                                // A failed confirmation shows the server message and keeps the
                                // code-entry panel, so the user can retry or send again.
                                String alertmessage = results.get(1);
                                CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, alertmessage, getString(R.string.text_ok));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            CommonUtil.AlertDialogOneButton(VerifyMobileNoActivity.this, error, getString(R.string.text_ok));
                        }

                    });

            taskVerify.execute(ConsumerUrl.VERIFYPHONENO_URL);
        }
    }

}
