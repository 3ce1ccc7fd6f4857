/*
 * Launcher of the app on this machine: starts the replacement backend, points the app at it and
 * launches MainActivity under Robolectric (the app's host here), then prints what the launch
 * screen shows. Run it with the command in README.md.
 */
package com.quasario.stub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasario.consumer.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class LaunchScreen {
        @Test
        public void launch() throws Exception {
            ReplacementServer server = new ReplacementServer(0, "stubs/server/catalogue.txt");
            System.setProperty("quasario.server", server.getBaseUrl());
            System.out.println("Replacement backend on " + server.getBaseUrl());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Launch screen (" + activity.getClass().getSimpleName() + ") shows:");
            print(activity.getWindow().getDecorView());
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
