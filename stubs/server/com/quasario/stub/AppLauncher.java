/*
 * Launcher of the app on this machine: starts the replacement backend, points the app at it and
 * launches MainActivity under Robolectric (the app's host here), then prints what the launch
 * screen shows, dialogs included, and the push token the app stored. Robolectric has no Google Play
 * services, so the launcher does the phone's part: the availability check answers success, and it
 * runs the registration service that the launch starts. Run it with the command in README.md.
 */
package com.quasario.stub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's Google Play services: the availability check answers success. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public static class LaunchScreen {
        @Test
        public void launch() throws Exception {
            ReplacementServer server = new ReplacementServer(0, "stubs/server/catalogue.txt");
            System.setProperty("quasario.server", server.getBaseUrl());
            System.out.println("Replacement backend on " + server.getBaseUrl());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent registration = shadowOf(activity).getNextStartedService();
            if (registration != null) {
                Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
                for (int i = 0; i < 500 && CommonUtil.DEVICE_TOKEN.isEmpty(); i++) {
                    Thread.sleep(10);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Launch screen (" + activity.getClass().getSimpleName() + ") shows:");
            print(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog shows:");
                    print(dialog.getWindow().getDecorView());
                }
            }
            System.out.println("Push token stored: " + PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString(CommonUtil.DEVICE_TOKEN, "none"));
            server.stop();
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
