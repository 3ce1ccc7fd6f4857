/*
 * Tests MainActivity on first launch and with a saved session. The first test checks the seeded
 * country tables and where the sign-in and sign-up buttons go. The second writes the session to
 * preferences before the activity is built, then checks the restored CommonUtil fields and that
 * AutoSyncActivity opens next.
 */
package com.quasario.consumer;

import android.content.Context;
import android.content.Intent;

import com.quasario.consumer.account.SignInActivity;
import com.quasario.consumer.account.SignUpActivity;
import com.quasario.consumer.utilities.object.Country;
import com.quasario.consumer.utilities.object.CountryQuasario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchSeedsCountriesAndOffersSignInAndSignUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row counts of the two country tables that the first launch fills.
        assertEquals(240, Country.count(Country.class));
        assertEquals(11, CountryQuasario.count(CountryQuasario.class));

        // Each click pushes one started intent, and getNextStartedActivity removes it, so the two
        // checks see their intents in order.
        activity.findViewById(R.id.buttonSignIn).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSessionIsRestoredAndOpensSync() {
        // The session must be in "QuasarioSharedPreferences" before setup, because the activity
        // restores it while it is being created.
        RuntimeEnvironment.getApplication().getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("LoginStatus", true).putInt("CONSUMER_ID", 77).putString("CONSUMER_Name", "Ann")
                .putString("CONSUMER_Email", "ann@test.example").putInt("DEVICE_TOKEN_ID", 9).apply();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(77, CommonUtil.CONSUMER_ID);
        assertEquals("Ann", CommonUtil.CONSUMER_Name);
        assertEquals(9, CommonUtil.DEVICE_TOKEN_ID);
        // With LoginStatus true the activity goes straight to sync instead of waiting for a
        // button.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoSyncActivity.class.getName(), next.getComponent().getClassName());
    }
}
