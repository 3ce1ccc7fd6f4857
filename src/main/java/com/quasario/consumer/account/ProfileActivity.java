/*
 * Screen that either completes a new sign-up or shows and edits the signed-in consumer's profile,
 * depending on which screen opened it. onCreate reads the "profilecomefrom" extra and calls one of
 * the show* methods, which pick a toolbar, show or hide the password field and set
 * requiredPassword. The submit button checks the fields in order and then calls createConsumer
 * when a password is required, or updateProfile otherwise. Both send the form to the server
 * through async tasks, copy the accepted values into CommonUtil's static fields and shared
 * preferences, and then either go to AutoSyncActivity or close.
 */
package com.quasario.consumer.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.maintools.CountryActivity;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.Consumer;
import com.quasario.consumer.utilities.object.Country;
import com.quasario.consumer.utilities.task.DetectLocationAsyncTask;
import com.quasario.consumer.utilities.task.GetProfileTask;
import com.quasario.consumer.utilities.task.ProfileAsyncTask;
import com.quasario.consumer.utilities.task.SignUpAsyncTask;
import com.tooltip.Tooltip;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * All network work runs in async tasks whose callbacks update these views, so every view field
 * must be bound in initializeLayout before any show* method starts a request.
 */
public class ProfileActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private Toolbar toolbarRed;
    private TextView mTxtActivityTitle;
    private TextView mTxtActivityTitleRed;
    private ImageView mIconNameInfo;
    private EditText mTxtName;
    private ImageView mIconGenderInfo;
    private RadioGroup mTxtGender;
    private RadioButton mRadioButtonMale;
    private RadioButton mRadioButtonFemale;
    private ImageView mIconDOBInfo;
    private TextView mTxtDOB;
    private ImageView mIconPhoneInfo;
    private TextView mTxtPhoneCode;
    private EditText mTxtPhone;
    private ImageView mIconEmailInfo;
    private EditText mTxtEmail;
    private LinearLayout mLayoutPasswordField;
    private ImageView mIconPasswordInfo;
    private EditText mTxtPassword;
    private Button mButtonSubmit;

    /**
     * Name of the calling screen from the intent. It picks the mode in onCreate and, after a
     * successful update, decides between gotoSync and finish.
     */
    private String previouspage;
    /**
     * When true, the submit button requires a password and creates a new consumer; when false, it
     * updates the existing profile. Only showFromSignUp and showFromMobileSignUp set it to true.
     */
    private boolean requiredPassword = false;
    /**
     * Keeps the last gender read by getGender. If no radio button is checked later, getGender
     * returns this old value, which starts as an empty string.
     */
    private String selectedGender = "";

    /**
     * Set to the current time when the activity is created. showDatePicker reads it, but the
     * picker is then moved to the fixed default date.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Defaults for the date picker. The month is zero-based as in Calendar, so these values give 1
     * January 1980.
     */
    private static final int DEFAULT_YEAR = 1980;
    private static final int DEFAULT_MONTH = 0;
    private static final int DEFAULT_DAY = 1;
    /**
     * Called when the user confirms a date. It builds a Calendar from the picked fields and writes
     * the text from MyDateUtil's server format into the DOB field, which the submit handler later
     * sends as is.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> {
        final Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        String formatted = MyDateUtil.convertToDDMMYYYYForServer(c.getTime());
        mTxtDOB.setText(formatted);
    };

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = getApplicationContext();

        setupToolbar();

        initializeLayout();

        // If the intent has no extras, no show* method runs. No action bar is set, no profile is
        // loaded and the screen stays in update mode with the password hidden.
        if (getIntent().getExtras() != null) {
            previouspage = getIntent().getStringExtra("profilecomefrom");
            if (previouspage != null) {
                // The Facebook and IncompleteForm paths load the profile first and then call
                // showFromFb. Because showFromFb runs second, its light toolbar without an up
                // arrow replaces the dark one that showProfile set.
                if (previouspage.equalsIgnoreCase("FacebookSignInActivity")) {
                    showProfile();
                    showFromFb();
                } else if (previouspage.equalsIgnoreCase("VerifyMobileNoActivity")) {
                    // Mobile sign-up only shows the password field and switches to create mode; it
                    // loads no profile and fills no fields.
                    showFromMobileSignUp();

                } else if (previouspage.equalsIgnoreCase("SignUpActivity")) {
                    // The extras from the sign-up screen fill the form, so the user only has to
                    // add the other fields.
                    showFromSignUp(getIntent().getStringExtra("name"),
                            getIntent().getStringExtra("email"),
                            getIntent().getStringExtra("password"));
                } else if (previouspage.equalsIgnoreCase("IncompleteForm")) {
                    showProfile();
                    showFromFb();
                } else {
                    showProfile();
                }
            } else {
                showProfile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared flag makes the phone code refresh happen once. When it is set, the country
        // code chosen elsewhere is copied into the field and the flag is cleared, so later resumes
        // leave the field alone.
        if (CommonUtil.REFRESHPHONECODE) {
            mTxtPhoneCode.setText(CommonUtil.SELECTEDCOUNTRYCODE);
            CommonUtil.REFRESHPHONECODE = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both toolbars are looked up and given the same title because either one may be shown. The
     * show* methods choose which one is visible and attach it as the action bar.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarRed = (Toolbar) findViewById(R.id.toolbarRed);
        toolbarRed.setTitle("");

        mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText(getString(R.string.profile_title));
        mTxtActivityTitleRed = (TextView) findViewById(R.id.txtActivityTitleRed);
        mTxtActivityTitleRed.setText(getString(R.string.profile_title));
    }

    private void initializeLayout() {

        // Input Full Name
        mIconNameInfo = (ImageView) findViewById(R.id.iconNameInfo);
        mTxtName = (EditText) findViewById(R.id.txtName);

        // Input Gender
        mIconGenderInfo = (ImageView) findViewById(R.id.iconGenderInfo);
        mTxtGender = (RadioGroup) findViewById(R.id.txtGender);
        mRadioButtonMale = (RadioButton) findViewById(R.id.radioGenderMale);
        mRadioButtonFemale = (RadioButton) findViewById(R.id.radioGenderFemale);

        // Input Date Of Birth
        mIconDOBInfo = (ImageView) findViewById(R.id.iconDOBInfo);
        mTxtDOB = (TextView) findViewById(R.id.txtDOB);

        // Input Mobile Phone
        mIconPhoneInfo = (ImageView) findViewById(R.id.iconPhoneInfo);
        mTxtPhoneCode = (TextView) findViewById(R.id.txtPhoneCode);
        mTxtPhone = (EditText) findViewById(R.id.txtPhone);

        // Input Email
        mIconEmailInfo = (ImageView) findViewById(R.id.iconEmailInfo);
        mTxtEmail = (EditText) findViewById(R.id.txtEmail);

        // Input Password
        mLayoutPasswordField = (LinearLayout) findViewById(R.id.layoutPasswordField);
        mIconPasswordInfo = (ImageView) findViewById(R.id.iconPasswordInfo);
        mTxtPassword = (EditText) findViewById(R.id.txtPassword);

        // The password row starts hidden and is shown only by the sign-up paths.
        mLayoutPasswordField.setVisibility(View.GONE);

        // Buttons
        mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);

        // Checks the fields in this order: name, phone, email format, then password when required.
        // The first failure shows a one-button alert and stops. The date of birth and gender are
        // not checked and may be empty.
        mButtonSubmit.setOnClickListener(v -> {
            String countrycode;
            String fullname, dob, phoneCode, phoneNo, email, password, gender;
            CommonUtil.hideKeyBoard(ProfileActivity.this, v);

            // Input Full Name
            fullname = mTxtName.getText().toString().trim();
            if (!(fullname.isEmpty()) && (fullname.length() > 0)) {

                // Input Date Of Birth
                dob = mTxtDOB.getText().toString().trim();

                // Input Mobile Phone
                phoneCode = mTxtPhoneCode.getText().toString().trim();
                // Drops a leading "+" from the displayed code, so "+65" is sent as "65".
                countrycode = phoneCode.substring(0, 1);
                if (countrycode.equals("+")) {
                    phoneCode = phoneCode.substring(1);
                }

                phoneNo = mTxtPhone.getText().toString().trim();
                if (!(phoneNo.isEmpty()) && (phoneNo.length() > 0)) {
                    // The phone number is sent as "code,number". For example, code "+65" and
                    // number "91234567" become "65,91234567". getProfile splits this back apart
                    // with the same comma.
                    phoneNo = phoneCode + "," + phoneNo;

                    // Input Email
                    email = mTxtEmail.getText().toString().trim();
                    if (!(email.isEmpty()) && (email.length() > 0)) {
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            CommonUtil.AlertDialogOneButton(ProfileActivity.this, getString(R.string.login_valid_email), getString(R.string.ok));
                        } else {
                            password = "";
                            // The password is only read and checked in create mode; in update mode
                            // it stays empty and is not sent.
                            if (requiredPassword) {
                                password = mTxtPassword.getText().toString().trim();
                                if (password.isEmpty() || password.length() <= 0) {
                                    CommonUtil.AlertDialogOneButton(ProfileActivity.this, getString(R.string.login_enter_password), getString(R.string.ok));
                                    return;
                                }
                            }

                            // Input Gender
                            gender = getGender();

                            // requiredPassword picks the server call: a new account with a
                            // password, or an update of the profile without one.
                            if (requiredPassword) {
                                createConsumer(fullname, phoneNo, email, password, gender, dob);
                            } else {
                                updateProfile(fullname, phoneNo, email, gender, dob);
                            }
                        }

                    } else {
                        CommonUtil.AlertDialogOneButton(ProfileActivity.this, getString(R.string.login_enter_email), getString(R.string.ok));
                    }

                } else {
                    CommonUtil.AlertDialogOneButton(ProfileActivity.this, getString(R.string.login_enter_mobile_no), getString(R.string.ok));
                }

            } else {
                CommonUtil.AlertDialogOneButton(ProfileActivity.this, getString(R.string.login_enter_name), getString(R.string.ok));
            }


        });

        // Tapping the date field opens the picker instead of the keyboard.
        mTxtDOB.setOnClickListener(v -> showDatePicker(v));

        // Opens the country list with list type 1. The code the user picks is shown again through
        // the shared flag that onResume checks.
        mTxtPhoneCode.setOnClickListener(v -> {
            Intent intent = new Intent(ProfileActivity.this, CountryActivity.class);
            intent.putExtra("CountryListType", 1);
            startActivity(intent);
        });

        // Each info icon shows its own tooltip text next to that icon.
        mIconNameInfo.setOnClickListener(v ->
                showToolTip(v, getString(R.string.tip_name))
        );

        mIconGenderInfo.setOnClickListener(v ->
                showToolTip(v, getString(R.string.tip_gender))
        );

        mIconDOBInfo.setOnClickListener(v ->
                showToolTip(v, getString(R.string.tip_dob))
        );

        mIconPhoneInfo.setOnClickListener(v ->
                showToolTip(v, getString(R.string.tip_phone))
        );

        mIconEmailInfo.setOnClickListener(v ->
                showToolTip(v, getString(R.string.tip_email))
        );

        mIconPasswordInfo.setOnClickListener(v ->
                showToolTip(v, getString(R.string.tip_password))
        );
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the current activities from the task, so pressing
     * back from the sync screen cannot return here.
     */
    private void gotoSync() {
        Intent iSynActivity = new Intent(ProfileActivity.this, AutoSyncActivity.class);
        iSynActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(iSynActivity);
    }

    /**
     * Profile mode: dark toolbar with an up arrow, password hidden, no info icons and a read-only
     * email field. It then starts the request that fills the form.
     */
    private void showProfile() {
        showDarkToolbar();
        setSupportActionBar(toolbarRed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLayoutPasswordField.setVisibility(View.GONE);
        requiredPassword = false;
        mIconNameInfo.setVisibility(View.GONE);
        mIconGenderInfo.setVisibility(View.GONE);
        mIconDOBInfo.setVisibility(View.GONE);
        mIconPhoneInfo.setVisibility(View.GONE);
        mIconEmailInfo.setVisibility(View.GONE);
        mIconPasswordInfo.setVisibility(View.GONE);

        // The email is only shown, not edited, in profile mode, but the submit handler still reads
        // it and sends it with the update.
        mTxtEmail.setEnabled(false);

        // Called last so that the mode fields are already set before the request starts.
        getProfile();
    }

    /**
     * Only changes the toolbar. The mode and fields set earlier by showProfile stay as they were.
     */
    private void showFromFb() {
        showLightToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Create mode with the password row visible and the values from the sign-up screen filled in.
     * The up arrow stays enabled, so the user can go back and change them.
     */
    private void showFromSignUp(String name, String email, String password) {
        showLightToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLayoutPasswordField.setVisibility(View.VISIBLE);

        mTxtName.setText(name);
        mTxtEmail.setText(email);
        mTxtPassword.setText(password);
        requiredPassword = true;
    }

    /**
     * Only one of the two toolbars is visible at any time; these two helpers switch between them.
     */
    private void showDarkToolbar() {
        toolbar.setVisibility(View.GONE);
        toolbarRed.setVisibility(View.VISIBLE);
    }

    private void showLightToolbar() {
        toolbarRed.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Create mode for a user who arrives from phone verification. There is no up arrow, and the
     * form is left empty for the user to fill in.
     */
    private void showFromMobileSignUp() {
        showLightToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mLayoutPasswordField.setVisibility(View.VISIBLE);
        requiredPassword = true;
    }

    /**
     * Maps the checked radio button to "male" or "female". If nothing is checked, the value from
     * an earlier call is returned unchanged.
     */
    private String getGender() {
        int selectedGenderId = mTxtGender.getCheckedRadioButtonId();

        if (selectedGenderId == R.id.radioGenderMale) {
            selectedGender = "male";
        } else if (selectedGenderId == R.id.radioGenderFemale) {
            selectedGender = "female";
        }
        return selectedGender;
    }

    /**
     * Inverse of getGender for server values, ignoring case. Any other value, including an empty
     * one, clears both buttons.
     */
    private void setGender(String selectedGender) {
        if (selectedGender.equalsIgnoreCase("male")) {
            mRadioButtonMale.setChecked(true);
        } else if (selectedGender.equalsIgnoreCase("female")) {
            mRadioButtonFemale.setChecked(true);
        } else {
            mRadioButtonMale.setChecked(false);
            mRadioButtonFemale.setChecked(false);
        }
    }

    /**
     * The dialog is built with today's date from the field calendar, then moved to the default
     * date before it is shown. The user therefore always starts at 1 January 1980, even if a date
     * was already picked.
     */
    private void showDatePicker(View v) {
        CommonUtil.hideKeyBoard(context, v);
        // Init Calender
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        // Set default date
        datePickerDialog.updateDate(DEFAULT_YEAR, DEFAULT_MONTH, DEFAULT_DAY);
        datePickerDialog.show();
    }

    /**
     * Does nothing at all when the network is down. When it is up, it shows a blocking progress
     * dialog and posts the sign-up with the device token.
     */
    private void createConsumer(String name, String phoneno, String username, String password, String gender, String dob) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            showProgressDialog();

            SignUpAsyncTask taskSignUp = new SignUpAsyncTask(name, phoneno, username, password, gender, dob, CommonUtil.DEVICE_TOKEN, new SignUpAsyncTask.Callback() {
                @Override
                public void onSuccess(Consumer consumer) {
                    cancelProgressDialog();

                    // The server reports success as "true" or "1", in any case. Any other status
                    // shows the server's own message.
                    if (consumer.getStatus().equalsIgnoreCase("true") || consumer.getStatus().equalsIgnoreCase("1")) {
                        // The user ID and device token ID are parsed as integers. A value that is
                        // not numeric would throw here, inside the callback.
                        CommonUtil.CONSUMER_ID = Integer.parseInt(consumer.getUserID());
                        CommonUtil.CONSUMER_Email = consumer.getConsumerEmail();
                        CommonUtil.CONSUMER_Password = consumer.getConsumerPassword();
                        CommonUtil.CONSUMER_Name = consumer.getFullname();
                        CommonUtil.CONSUMER_Gender = consumer.getGender();
                        CommonUtil.CONSUMER_MobileNo = consumer.getMobileNo();
                        CommonUtil.CONSUMER_MobileVerifiedFlag = consumer.getVerifiedFlag();
                        CommonUtil.CONSUMER_ProfPicURL = consumer.getProfileImageURL();
                        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(consumer.getDeviceTokenID());
                        CommonUtil.WALLETPROGRAMAVAILABILITY = consumer.getWalletProgramAvailability();

                        // The first comma-separated part of the stored mobile number is the dial
                        // code, and it is used to look up the country. If no country matches, the
                        // country fields keep their earlier values, and those values are still
                        // written below.
                        String[] phonedetails = CommonUtil.CONSUMER_MobileNo.split(",");
                        if (phonedetails.length > 0) {
                            Country country = CommonUtil.Database_CheckCountry(phonedetails[0]);
                            if (country != null) {
                                CommonUtil.COUNTRY_INDEX = country.getCountryId();
                                CommonUtil.COUNTRY_NAME = country.getCountryName();
                                CommonUtil.COUNTRY_CODE = country.getCountryCode();
                                CommonUtil.COUNTRY_SHORT_CODE = country.getCountryShortCode();
                                CommonUtil.COUNTRY_CURRENCY = country.getCountryCurrencyCode();
                            }
                        }

                        // Store LoginStatus and User Details in Shared Preference
                        SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("LoginStatus", true);

                        editor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
                        editor.putString("CONSUMER_Email", CommonUtil.CONSUMER_Email);
                        // The password is removed from preferences instead of being written; it is
                        // kept only in the static field.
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
                        editor.apply();

                        // The static fields are reloaded from the database before leaving for the
                        // sync screen, which then becomes the only screen in the task.
                        CommonUtil.getDataFromDB();

                        // goto sync
                        gotoSync();

                    } else {
                        CommonUtil.AlertDialogOneButton(ProfileActivity.this, consumer.getPromptMessage(), getString(R.string.text_ok));
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
            taskSignUp.execute(ConsumerUrl.SIGNUP_URL);
        }
    }

    /**
     * A new dialog is made for each request and stored in the field. It cannot be cancelled by the
     * user, so only cancelProgressDialog closes it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null check covers calls made before any request has shown a dialog.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fills the form from the server. If the network is down, nothing is requested and the fields
     * stay empty.
     */
    private void getProfile() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            showProgressDialog();

            GetProfileTask taskProfileRetrieve = new GetProfileTask(new GetProfileTask.Callback() {
                @Override
                public void onSuccess(Consumer consumer) {
                    cancelProgressDialog();

                    // If the status is not a success, the screen closes, so the user never sees an
                    // empty profile form.
                    if (consumer.getStatus().equalsIgnoreCase("true") || consumer.getStatus().equalsIgnoreCase("1")) {
                        mTxtName.setText(consumer.getFullname());
                        setGender(consumer.getGender());
                        mTxtDOB.setText(consumer.getDateOfBirth());
                        // Empty numbers and the value "none" are treated as no phone. Otherwise
                        // "65,91234567" gives the code "+65" and the number "91234567"; if there
                        // is no comma, only the code is set.
                        if (!(consumer.getMobileNo().equals("")) && !(consumer.getMobileNo().equals("none"))) {
                            String[] phonedetails = consumer.getMobileNo().split(",");
                            if (phonedetails.length > 0) {
                                mTxtPhoneCode.setText("+" + phonedetails[0]);
                                if (phonedetails.length > 1) {
                                    mTxtPhone.setText(phonedetails[1]);
                                }
                            }
                        }
                        mTxtEmail.setText(consumer.getConsumerEmail());
                    } else {
                        finish();
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    Timber.e(error);
                    // A failed load is only logged and the screen closes; the user is not shown
                    // any message.
                    finish();
                }
            });
            taskProfileRetrieve.execute(ConsumerUrl.PROFILE_URL);
        }
    }

    /**
     * Sends the edited fields as an update. The result list holds the status at index 0 and the
     * server message at index 1.
     */
    private void updateProfile(String name, String phoneno, String email, String gender, String dob) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            showProgressDialog();

            ProfileAsyncTask taskProfileRetrieve = new ProfileAsyncTask(gender, dob, phoneno, name, email, new ProfileAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    cancelProgressDialog();
                    if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                        // Only the name, gender and mobile number are cached in static fields and
                        // preferences. The date of birth and email are sent to the server but are
                        // not stored here.
                        CommonUtil.REFRESH_MYID = true;
                        CommonUtil.CONSUMER_Name = name;
                        CommonUtil.CONSUMER_Gender = gender;
                        CommonUtil.CONSUMER_MobileNo = phoneno;

                        // Store User Details in Shared Preference
                        SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString("CONSUMER_Name", CommonUtil.CONSUMER_Name);
                        editor.putString("CONSUMER_Gender", CommonUtil.CONSUMER_Gender);
                        editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                        editor.apply();

                        // Show alert for success update
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(ProfileActivity.this);
                        alertbuilder.setMessage(results.get(1))
                                .setPositiveButton(R.string.ok, (dialog, which) ->
                                        dialog.dismiss()
                                );
                        // The dismiss listener runs however the dialog is closed, by OK or by
                        // back. A user who came from the incomplete-form path goes on to sync;
                        // anyone else returns to the previous screen.
                        alertbuilder.setOnDismissListener(dialogInterface -> {
                            if ("IncompleteForm".equalsIgnoreCase(previouspage)) {
                                gotoSync();
                            } else {
                                finish();
                            }
                        });
                        AlertDialog alert = alertbuilder.create();
                        alert.show();
                    } else {
                        // If the status is not a success, the server's message is shown and the
                        // form stays open for changes.
                        CommonUtil.AlertDialogOneButton(ProfileActivity.this, results.get(1), getString(R.string.text_ok));
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    CommonUtil.AlertDialogOneButton(ProfileActivity.this, error, getString(R.string.text_ok));
                }
            });
            taskProfileRetrieve.execute(ConsumerUrl.PROFILE_URL);
        }
    }

    /**
     * The text size and corner radius are given as dimension resource IDs. Tapping the tooltip
     * dismisses it.
     */
    private void showToolTip(View anchorView, String tip) {
        new Tooltip.Builder(anchorView)
                .setText(tip)
                .setTextColor(Color.WHITE)
                .setTextSize(R.dimen.tip_text_size)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.cornFlowerBlue))
                .setCancelable(true)
                .setCornerRadius(R.dimen.tip_corner)
                .show();
    }


    /**
     * Guesses the user's country from a location lookup and sets the matching dial code in the
     * phone code field. It needs the local Country table to have rows, and it does nothing if the
     * table is empty.
     */
    public void getlocation() {
        int countryIndex1, countryIndex2, countryCodeIndex1, countryCodeIndex2;
        String countryNameString, countryShortNameString;
        DetectLocationAsyncTask taskSubmit;
        String resultString;
        String tempString1;
        String urlDetectionString;
        boolean search1Flag;

        countryNameString = "";
        // Fallback country when the lookup returns no country code
        countryShortNameString = "sg";
        search1Flag = false;

        // The whole Country table is loaded so it can be searched by short code later on.
        List<Country> countries = Country.findWithQuery(Country.class, "Select * from Country");
        if (!countries.isEmpty()) {

            //check network connection
            if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

                taskSubmit = new DetectLocationAsyncTask(context, "Nothing");
                urlDetectionString = "http://ip-api.com/xml/?key=YOUR_IP_API_KEY";
                taskSubmit.execute(urlDetectionString);

                try {
                    // get() blocks the calling thread until the lookup task returns its response
                    // string.
                    resultString = taskSubmit.get();
                    if (resultString != null) {

                        // The response is lowercased so that the tag searches and the code match
                        // below do not depend on case.
                        resultString = resultString.toLowerCase();

                        countryIndex1 = resultString.indexOf("<country>");
                        countryIndex2 = resultString.indexOf("</country>");
                        if (countryIndex1 != -1 && countryIndex2 != -1) {
                            // The offset 9 is the length of "<country>", so the substring is only
                            // the text between the tags.
                            System.out.println(resultString.substring(countryIndex1 + 9, countryIndex2));
                            countryNameString = resultString.substring(countryIndex1 + 9, countryIndex2).trim();
                        }

                        // The first search finds a short code wrapped in a CDATA section. The
                        // offset 22 is the length of the opening tag together with its CDATA
                        // start.
                        countryCodeIndex1 = resultString.indexOf("<countrycode><![cdata[");
                        countryCodeIndex2 = resultString.indexOf("]]></countrycode>");
                        if (countryCodeIndex1 != -1 && countryCodeIndex2 != -1) {
                            System.out.println(resultString.substring(countryCodeIndex1 + 22, countryCodeIndex2));
                            countryShortNameString = resultString.substring(countryCodeIndex1 + 22, countryCodeIndex2).trim();
                            search1Flag = true;
                        }
                        // If there is no CDATA form, the plain tag is searched instead; its offset
                        // 13 is the length of "<countrycode>".
                        if (!search1Flag) {
                            countryCodeIndex1 = resultString.indexOf("<countrycode>");
                            countryCodeIndex2 = resultString.indexOf("</countrycode>");
                            if (countryCodeIndex1 != -1 && countryCodeIndex2 != -1) {
                                System.out.println(resultString.substring(countryCodeIndex1 + 13, countryCodeIndex2));
                                countryShortNameString = resultString.substring(countryCodeIndex1 + 13, countryCodeIndex2).trim();
                            }
                        }

                        // The first country whose short code matches, ignoring case, sets the
                        // field. If none matches, the method returns without changing the field.
                        for (int i = 0; i < countries.size(); i++) {
                            tempString1 = countries.get(i).getCountryShortCode().toLowerCase();
                            if (tempString1.equalsIgnoreCase(countryShortNameString)) {
                                mTxtPhoneCode.setText("+" + countries.get(i).getCountryCode());
                                return;
                            }
                        }
                        return;
                    } else {
                        // A null response shows a toast. Interrupted or failed tasks are only
                        // printed, and the field stays unchanged.
                        Toast.makeText(context, "Failed connect to Server.", Toast.LENGTH_SHORT).show();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(context, "No internet connection. Please turn on internet connection.", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
