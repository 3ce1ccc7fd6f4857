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
        assertEquals(240, Country.count(Country.class));
        assertEquals(11, CountryQuasario.count(CountryQuasario.class));

        activity.findViewById(R.id.buttonSignIn).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
