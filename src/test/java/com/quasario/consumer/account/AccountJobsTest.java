/*
 * Tests the account screens against the replacement server: sign-up by e-mail or mobile, sign-in,
 * forgot password, change password and mobile verification. Before each test the server is
 * started, two CommonUtil fields are emptied and MainActivity is set up. Helpers type into fields,
 * drive the country picker and go from sign-up to the profile screen. Answers from the server are
 * awaited with waitUntil on a dialog message or a started activity. The session is checked in both
 * CommonUtil and "QuasarioSharedPreferences".
 */
package com.quasario.consumer.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.maintools.CountryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.quasario.consumer.Replacement.dialogMessage;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void start() {
        Replacement.server();
        // These are static fields, so they are emptied to make each test start from the same
        // profile state.
        CommonUtil.CONSUMER_MobileNo = "";
        CommonUtil.SELECTEDCOUNTRYNAME = "";
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The same preferences file that MainActivityTest fills to restore a session.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Casting to TextView covers EditText fields too, since EditText is a TextView.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Picks a country in the picker that the screen opened, as a tap on its row does. */
    private static void pickCountry(android.app.Activity from, String name) {
        // Takes the picker intent that the screen started, so a second pick needs a new click
        // first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), intent.getComponent().getClassName());
        CountryActivity picker = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listViewCountry);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A row matches when its text is the name followed by " +", so a longer country name
            // that only starts with the name is not taken.
            if (((TextView) row.findViewById(R.id.txtCountry)).getText().toString().startsWith(name + " +")) {
                row.performClick();
                break;
            }
        }
        // The picker finishes after a row is tapped; if no row matched, this assertion fails.
        assertTrue(picker.isFinishing());
    }

    /**
     * Checks first that an invalid e-mail is rejected with a dialog, then submits valid details
     * and builds ProfileActivity from the intent sign-up started. The controller is returned so
     * the caller can pause and resume the screen.
     */
    private static ActivityController<ProfileActivity> profileFromSignUp(String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.txtName, "Ann Lee");
        type(signUp, R.id.txtEmail, "not-an-email");
        signUp.findViewById(R.id.buttonSubmitByEmail).performClick();
        // The format check happens on the device, so the dialog is there at once, without waiting.
        assertEquals(signUp.getString(R.string.login_valid_email), dialogMessage());
        type(signUp, R.id.txtEmail, email);
        type(signUp, R.id.txtPassword, "pass123");
        signUp.findViewById(R.id.buttonSubmitByEmail).performClick();
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(signUp).getNextStartedActivity()).setup();
    }

    @Test
    public void signUpWithEmailCreatesTheAccountAndOpensSync() {
        String email = Replacement.newEmail();
        ProfileActivity profile = profileFromSignUp(email).get();
        assertEquals("Ann Lee", ((EditText) profile.findViewById(R.id.txtName)).getText().toString());

        ((RadioButton) profile.findViewById(R.id.radioGenderFemale)).setChecked(true);
        type(profile, R.id.txtDOB, "01-02-1990");
        type(profile, R.id.txtPhone, "91234567");
        profile.findViewById(R.id.buttonSubmit).performClick();

        // The account is created on the server, so the test waits until the profile screen starts
        // its next activity.
        waitUntil(() -> Replacement.nextStarted(profile) != null);
        assertEquals(".AutoSyncActivity", Replacement.nextStarted(profile));
        assertTrue(prefs().getBoolean("LoginStatus", false));
        assertEquals(email, CommonUtil.CONSUMER_Email);
        // The stored mobile number is the country code and the number joined by a comma; 65 comes
        // from the default code, since only 91234567 was typed.
        assertEquals("65,91234567", prefs().getString("CONSUMER_MobileNo", ""));
        // The session keeps no password in preferences.
        assertFalse(prefs().contains("CONSUMER_Password"));
        assertEquals(191, CommonUtil.COUNTRY_INDEX);

        // A second sign-up with the same e-mail must be refused by the server.
        ActivityController<ProfileActivity> againController = profileFromSignUp(email);
        ProfileActivity again = againController.get();
        again.findViewById(R.id.txtPhoneCode).performClick();
        pickCountry(again, "Malaysia");
        // The chosen code appears only after the screen pauses and resumes, as when it comes back
        // from the picker.
        againController.pause().resume();
        assertEquals("+60", ((TextView) again.findViewById(R.id.txtPhoneCode)).getText().toString());
        type(again, R.id.txtPhone, "91234568");
        again.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> "This e-mail is already registered.".equals(dialogMessage()));
    }

    /**
     * Returns at once after the click; callers wait for a dialog or for the screen to finish.
     */
    private static SignInActivity signIn(String email, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.txtEmailByEmail, email);
        type(activity, R.id.txtPasswordByEmail, password);
        activity.findViewById(R.id.buttonSignInByEmail).performClick();
        return activity;
    }

    @Test
    public void signInChecksThePasswordAndSendsIncompleteAccountsToTheProfile() {
        // An empty password is caught on the device, so the dialog is checked without waiting.
        SignInActivity empty = signIn("member@quasario.example", "");
        assertEquals(empty.getString(R.string.login_enter_password), dialogMessage());

        signIn("member@quasario.example", "wrong");
        waitUntil(() -> "Wrong password.".equals(dialogMessage()));

        // Uses an account that already exists on the server with this password; its name and
        // mobile number below come from the server.
        SignInActivity member = signIn("member@quasario.example", "secret1");
        waitUntil(member::isFinishing);
        assertEquals(".AutoSyncActivity", Replacement.nextStarted(member));
        assertEquals("Mei Tan", CommonUtil.CONSUMER_Name);
        assertEquals("65,81234567", CommonUtil.CONSUMER_MobileNo);
        assertFalse(prefs().contains("CONSUMER_Password"));

        // This account's profile is incomplete, so sign-in finishes by opening the profile with
        // "IncompleteForm" instead of going to sync.
        SignInActivity counter = signIn("counter@quasario.example", "secret2");
        waitUntil(counter::isFinishing);
        Intent toProfile = shadowOf(counter).getNextStartedActivity();
        assertEquals("IncompleteForm", toProfile.getStringExtra("profilecomefrom"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup().get();
        // The profile loads the account's details in the background, so the test waits until the
        // e-mail field is filled.
        waitUntil(() -> "counter@quasario.example".equals(((EditText) profile.findViewById(R.id.txtEmail)).getText().toString()));
        type(profile, R.id.txtName, "Counter Member");
        type(profile, R.id.txtPhoneCode, "+65");
        type(profile, R.id.txtPhone, "87654321");
        profile.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> "Your profile was saved.".equals(dialogMessage()));
        // Sync opens only after the confirmation dialog is dismissed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertEquals(".AutoSyncActivity", Replacement.nextStarted(profile));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        ForgotPasswordByEmailActivity activity = Robolectric.buildActivity(ForgotPasswordByEmailActivity.class).setup().get();
        // An empty e-mail is rejected on the device, without a request.
        activity.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(activity.getString(R.string.login_enter_email), dialogMessage());

        type(activity, R.id.txtEmail, "nobody@test.example");
        activity.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> "No account uses this e-mail.".equals(dialogMessage()));

        type(activity, R.id.txtEmail, "member@quasario.example");
        activity.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> "A link to reset your password was sent to member@quasario.example.".equals(dialogMessage()));

        // AsyncTask background work now runs on the calling thread, so only the result's delivery
        // through the main looper is left pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ForgotPasswordByEmailActivity> rotated = Robolectric.buildActivity(ForgotPasswordByEmailActivity.class).setup();
        type(rotated.get(), R.id.txtEmail, "member@quasario.example");
        rotated.get().findViewById(R.id.buttonSubmit).performClick();
        // The screen is destroyed before the main looper delivers the result.
        rotated.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The progress dialog is still the latest dialog, so no result dialog was shown for the
        // destroyed screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void mobileSignUpProfileAsksForThePasswordAndCreatesTheAccount() {
        // Coming from "VerifyMobileNoActivity" makes the profile ask for a password, since the
        // account is created here.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("profilecomefrom", "VerifyMobileNoActivity")).setup().get();
        type(profile, R.id.txtName, "Di Ng");
        type(profile, R.id.txtPhoneCode, "+65");
        type(profile, R.id.txtPhone, "90000003");
        type(profile, R.id.txtEmail, Replacement.newEmail());
        profile.findViewById(R.id.buttonSubmit).performClick();
        // A missing password is caught on the device before any request is sent.
        assertEquals(profile.getString(R.string.login_enter_password), dialogMessage());

        type(profile, R.id.txtPassword, "pass123");
        profile.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> Replacement.nextStarted(profile) != null);
        assertEquals(".AutoSyncActivity", Replacement.nextStarted(profile));
    }

    @Test
    public void changePasswordValidatesAndKeepsTheNewPasswordForTheNextSignIn() {
        // Sign-up uses "pass123" as the password, which the old-password field below must match.
        Replacement.signUp("Bo Chan", "65,90000001");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.txtOldPassword, "pass123");
        type(activity, R.id.txtNewPassword, "newpass1");
        type(activity, R.id.txtConfirmPassword, "other");
        activity.findViewById(R.id.buttonSubmit).performClick();
        // The mismatch between new and confirmation is caught on the device, so no wait is needed.
        assertEquals(activity.getString(R.string.change_password_enter_mismatch), dialogMessage());

        type(activity, R.id.txtOldPassword, "wrong");
        type(activity, R.id.txtConfirmPassword, "newpass1");
        activity.findViewById(R.id.buttonSubmit).performClick();
        // The confirmation now matches, so the request goes out and the server rejects the wrong
        // old password.
        waitUntil(() -> "The old password is wrong.".equals(dialogMessage()));

        type(activity, R.id.txtOldPassword, "pass123");
        activity.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> "Your password was changed.".equals(dialogMessage()));
        assertFalse(prefs().contains("CONSUMER_Password"));

        // Signing in with the new password proves that the server stored it.
        SignInActivity next = signIn(CommonUtil.CONSUMER_Email, "newpass1");
        waitUntil(next::isFinishing);
        assertEquals(".AutoSyncActivity", Replacement.nextStarted(next));
    }

    @Test
    public void verifyMobileSendsTheCodeChecksItAndStoresTheVerifiedFlag() {
        Replacement.signUp("Cy Ong", "65,90000002");
        VerifyMobileNoActivity activity = Robolectric.buildActivity(VerifyMobileNoActivity.class,
                new Intent().putExtra("verifycomefrom", "MoreFragment")).setup().get();
        // The stored mobile "65,90000002" is split into the "+65" code and the number shown in the
        // two fields.
        assertEquals("+65", ((EditText) activity.findViewById(R.id.txtPhoneCodeByMobile)).getText().toString());
        assertEquals("90000002", ((EditText) activity.findViewById(R.id.txtPhoneByMobile)).getText().toString());

        // The code field stays hidden until a code has been sent.
        assertFalse(activity.findViewById(R.id.txtVerifyCode).isShown());
        activity.findViewById(R.id.buttonSubmitByMobile).performClick();
        waitUntil(() -> dialogMessage() != null && dialogMessage().startsWith("A code was sent"));
        // button1 is the dialog's positive button; pressing it swaps the number entry for the code
        // entry.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.txtPhoneByMobile).isShown());
        assertTrue(activity.findViewById(R.id.txtVerifyCode).isShown());

        // A wrong code is caught on the device against the stored passcode, so the dialog is there
        // without waiting.
        type(activity, R.id.txtVerifyCode, "0000");
        activity.findViewById(R.id.buttonVerify).performClick();
        assertEquals("Wrong Pass code", dialogMessage());

        // Sending again asks the server for a new code, and the screen keeps the new one.
        activity.findViewById(R.id.buttonSendAgain).performClick();
        waitUntil(() -> "A code was sent to +65 90000002.".equals(dialogMessage()));
        // Reads the passcode that the screen compares entries against.
        type(activity, R.id.txtVerifyCode, passcodeShown(activity));
        activity.findViewById(R.id.buttonVerify).performClick();
        waitUntil(() -> "Your mobile number is verified.".equals(dialogMessage()));
        // Success stores 1 as the mobile verified flag in preferences.
        assertEquals(1, prefs().getInt("CONSUMER_MobileVerifiedFlag", 0));

        VerifyMobileNoActivity again = Robolectric.buildActivity(VerifyMobileNoActivity.class,
                new Intent().putExtra("verifycomefrom", "MoreFragment")).setup().get();
        // An empty number reaches the screen's check and shows a prompt instead of sending a code.
        type(again, R.id.txtPhoneByMobile, "");
        again.findViewById(R.id.buttonSubmitByMobile).performClick();
        waitUntil(() -> "Please enter your mobile number.".equals(dialogMessage()));
    }

    /**
     * Reads the activity's private passcode field by reflection.
     */
    private static String passcodeShown(VerifyMobileNoActivity activity) {
        return org.robolectric.util.ReflectionHelpers.getField(activity, "passcode");
    }
}
