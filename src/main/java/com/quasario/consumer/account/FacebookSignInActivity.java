/*
 * Signs the user in with Facebook and then with the app's own server, caching the results in
 * CommonUtil statics and shared preferences. onCreate starts the Facebook login and registers a
 * callback, and the login result comes back through onActivityResult into the CallbackManager. On
 * success the token is stored and passed to GetUserCallback; a non-null user is cached and
 * triggers SignInAsyncTask. The server status picks the route: "true"/"1" saves the full profile
 * and opens AutoSyncActivity, "2" saves it and opens the membership form, and anything else shows
 * the server message.
 */
package com.quasario.consumer.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.account.callback.GetUserCallback;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.Consumer;
import com.quasario.consumer.utilities.object.Country;
import com.quasario.consumer.utilities.task.ServerSendPNSTask;
import com.quasario.consumer.utilities.task.SignInAsyncTask;

import java.util.Arrays;

import timber.log.Timber;

public class FacebookSignInActivity extends AppCompatActivity {
    /**
     * Created in onCreate before the callback is registered with it; onActivityResult hands every
     * result to it.
     */
    private CallbackManager callbackManager;
    private static final String EMAIL = "email";
    private static final String BIRTHDAY = "user_birthday";
    private static final String FRIENDS = "user_friends";
    private static final String PUBLIC_PROFILE = "public_profile";

    /**
     * onCreate Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebooksignin);

        // Must exist before initFacebook registers the callback and before any result reaches
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        // Login starts before the callback is registered. This still works because the result only
        // arrives later, through onActivityResult.
        loginFacebook();
        initFacebook();
    }

    /**
     * onActivityResult Method
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the FacebookCallback registered in initFacebook never receives the
        // login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * loginFacebook Method
     * requests for permission to retrieve facebook information
     */
    private void loginFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(PUBLIC_PROFILE, FRIENDS, EMAIL, BIRTHDAY));
    }

    /**
     * initFacebook Method
     * registers the login callback with the callback manager
     */
    private void initFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, //Receive response from login attempt
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) { //login success
                        // Stored in a CommonUtil static that is shared app-wide. A null token ends
                        // the handler with nothing further done, and the screen stays open.
                        CommonUtil.currentUserFB_AccessToken = loginResult.getAccessToken();
                        // Logs only whether a token exists, never its value.
                        Timber.d("fb token received: %s", CommonUtil.currentUserFB_AccessToken != null);
                        if (null != CommonUtil.currentUserFB_AccessToken) {
                            //get user information from the graph api
                            new GetUserCallback(CommonUtil.currentUserFB_AccessToken, user -> {
                                // cacheUser runs before loginToServerViaFB, so the CommonUtil
                                // Facebook fields are already set when the sign-in task is
                                // created. A null user finishes the screen without contacting the
                                // app server.
                                if (null != user) {
                                    cacheUser(user);
                                    loginToServerViaFB();
                                }
                                else {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        Timber.d("cancelled");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Timber.e(e.getMessage());
                        finish();
                    }
                });
    }

    /**
     * cacheUser Method
     * stores the facebook user's details in CommonUtil
     *
     * @param user the user received
     */
    private void cacheUser(User user) {
        // Overwrites any earlier Facebook user's values in these five CommonUtil statics.
        Timber.d("user id = %s, name = %s, email = %s, dob = %s, gender = %s", user.getId(), user.getName(), user.getEmail(), user.getDob(), user.getGender());

        CommonUtil.currentUserFB_ID = user.getId();
        CommonUtil.currentUserFB_Name = user.getName();
        CommonUtil.currentUserFB_Email = user.getEmail();
        CommonUtil.currentUserFB_DOB = user.getDob();
        CommonUtil.currentUserFB_Gender = user.getGender();
    }

    /**
     * Saves LOGINBYFACEBOOK=true both in the static and in preferences before routing. With true,
     * AutoSyncActivity starts with NEW_TASK and CLEAR_TASK, which removes this activity and
     * everything below it from the back stack; with false, the membership form opens instead.
     */
    private void navigateToConsumerTab(boolean membershipFormStatus){
        CommonUtil.LOGINBYFACEBOOK = true;
        SharedPreferences.Editor editor;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("LOGINBYFACEBOOK",CommonUtil.LOGINBYFACEBOOK);
        editor.apply();
        if(membershipFormStatus) {
            Intent intent = new Intent(this, AutoSyncActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            navigateToMembershipForm();
        }
    }

    private void navigateToMembershipForm(){
        Intent intent = new Intent(this, ProfileActivity.class);
        // ProfileActivity receives profilecomefrom="IncompleteForm", and finishing here keeps back
        // navigation from returning to this screen.
        intent.putExtra("profilecomefrom", "IncompleteForm");
        startActivity(intent);
        finish();
    }

    private void loginToServerViaFB(){
        // When offline, nothing is sent and the screen stays open with no message.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            networkFbSync();
        }
    }

    private void networkFbSync() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            // The task posts to SIGNIN_URL with the device token, and its callback branches on
            // consumer.getStatus().
            SignInAsyncTask taskSignUp = new SignInAsyncTask(2, CommonUtil.DEVICE_TOKEN, new SignInAsyncTask.Callback() {
                @Override
                public void onSuccess(final Consumer consumer) {
                    // A status of "true" or "1", in any letter case, takes this branch; "2" is
                    // handled separately below, and any other value shows the server prompt.
                    if (consumer.getStatus().equalsIgnoreCase("true") || consumer.getStatus().equalsIgnoreCase("1")) {
                        // Integer.parseInt throws NumberFormatException if the user ID or device
                        // token ID is not a plain integer, which stops this branch before anything
                        // is saved.
                        CommonUtil.CONSUMER_ID = Integer.parseInt(consumer.getUserID());
                        CommonUtil.CONSUMER_Email = consumer.getConsumerEmail();
                        CommonUtil.CONSUMER_Password = consumer.getConsumerPassword();
                        CommonUtil.CONSUMER_Name = consumer.getFullname();
                        CommonUtil.CONSUMER_Gender = consumer.getGender();
                        // Spaces become commas so the number can be split below. For example, "60
                        // 123456" becomes "60,123456", and its first part "60" is looked up as a
                        // country.
                        CommonUtil.CONSUMER_MobileNo = consumer.getMobileNo().replace(" ", ",");
                        CommonUtil.CONSUMER_MobileVerifiedFlag = consumer.getVerifiedFlag();
                        CommonUtil.CONSUMER_ProfPicURL = consumer.getProfileImageURL();
                        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(consumer.getDeviceTokenID());
                        CommonUtil.WALLETPROGRAMAVAILABILITY = consumer.getWalletProgramAvailability();

                        //Get Country Details Method
                        String[] phoneDetails = CommonUtil.CONSUMER_MobileNo.split(",");
                        if (phoneDetails.length > 0) {
                            Country country = CommonUtil.Database_CheckCountry(phoneDetails[0]);
                            // If no country matches, the COUNTRY_ statics keep their earlier
                            // values, and those are what gets written to preferences below.
                            if (country != null) {
                                CommonUtil.COUNTRY_INDEX = country.getCountryId();
                                CommonUtil.COUNTRY_NAME = country.getCountryName();
                                CommonUtil.COUNTRY_CODE = country.getCountryCode();
                                CommonUtil.COUNTRY_SHORT_CODE = country.getCountryShortCode();
                                CommonUtil.COUNTRY_CURRENCY = country.getCountryCurrencyCode();
                            }
                        }

                        final SharedPreferences.Editor editor;
                        final SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        editor.putBoolean("LoginStatus", true);
                        editor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
                        editor.putString("CONSUMER_Email", CommonUtil.CONSUMER_Email);
                        // The password is kept only in memory, and any stored copy is removed.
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

                        //PNS For Force Logout from other phone
                        forceLogout(consumer.getPnsStringForceToLogout());

                        //Perform the Queries for update the Tables
                        CommonUtil.getDataFromDB();

                        //Navigate to Home Page (ConsumerTab) and Membership form already filled
                        navigateToConsumerTab(true);
                    } else if (consumer.getStatus().equalsIgnoreCase("2")) {
                        // Same updates as the branch above, except that the mobile number is
                        // stored as received, no country lookup is done and the COUNTRY_
                        // preference keys are not written.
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

                        final SharedPreferences.Editor editor;
                        final SharedPreferences sharedPreferences = getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        editor.putBoolean("LoginStatus", true);
                        editor.putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID);
                        editor.putString("CONSUMER_Email", CommonUtil.CONSUMER_Email);
                        editor.remove("CONSUMER_Password");
                        editor.putString("CONSUMER_Name", CommonUtil.CONSUMER_Name);
                        editor.putString("CONSUMER_Gender", CommonUtil.CONSUMER_Gender);
                        editor.putString("CONSUMER_MobileNo", CommonUtil.CONSUMER_MobileNo);
                        editor.putInt("CONSUMER_MobileVerifiedFlag", CommonUtil.CONSUMER_MobileVerifiedFlag);
                        editor.putInt("DEVICE_TOKEN_ID", CommonUtil.DEVICE_TOKEN_ID);
                        editor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
                        editor.apply();

                        //PNS For Force Logout from other phone
                        forceLogout(consumer.getPnsStringForceToLogout());

                        //Perform the Queries for update the Tables
                        CommonUtil.getDataFromDB();

                        //Navigate to Membership form, which still has to be filled
                        navigateToConsumerTab(false);
                    } else {
                        // Any other status shows the server's prompt, and the screen stays open.
                        String message = consumer.getPromptMessage();
                        CommonUtil.AlertDialogOneButton(FacebookSignInActivity.this, message, getString(R.string.text_ok));
                    }
                }

                @Override
                public void onError(final String message) {
                    CommonUtil.AlertDialogOneButton(FacebookSignInActivity.this, message, getString(R.string.text_ok));
                }
            });
            taskSignUp.execute(ConsumerUrl.SIGNIN_URL);
        }
    }

    /**
     * Pns Server Track Method
     */
    private void forceLogout(final String pnsstring) {
        // Sends the server-provided PNS string to SERVERSENDPNS_URL; the task's result is not
        // observed here.
        ServerSendPNSTask task = new ServerSendPNSTask(pnsstring);
        task.execute(ConsumerUrl.SERVERSENDPNS_URL);
    }
}
