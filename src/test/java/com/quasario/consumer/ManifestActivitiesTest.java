/*
 * Starts and resumes every activity the manifest declares under the app's own package, gathering
 * all failures into one assertion. A signed-up consumer and a selected program 301 are set up
 * first. One intent carries every extra that the screens read, so each screen finds the data it
 * needs.
 */
package com.quasario.consumer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyActivityOfTheAppStartsAndResumes() throws Exception {
        // Creates Facebook's init provider under its authority before any screen starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quasario.consumer.FacebookInitProvider");
        Replacement.signUp("Ann Lee", "65,91234567");
        CommonUtil.SELECTEDPROGRAM = Replacement.add("301", 1);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES fills the activities array with every activity declared in the manifest,
        // including those of libraries.
        ActivityInfo[] activities = pm.getPackageInfo("com.quasario.consumer", PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Library activities are skipped; only the app's own screens are started.
            if (!info.name.startsWith("com.quasario.consumer")) {
                continue;
            }
            try {
                // The cast is unchecked because Class.forName returns Class<?>.
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                // One intent for all screens: each reads only the extras it knows and ignores the
                // rest.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                        .putExtra("uri", "http://127.0.0.1/").putExtra("pageTitle", "Page")
                        .putExtra("rewardPoints", 10d).putExtra("fbExtraPoints", 5d).putExtra("feedbackPoints", 3d)
                        .putExtra("currentPrice", "5.00").putExtra("originalPrice", "5.00").putExtra("programID", "304").putExtra("programImageURL", Replacement.server() + "/images/program-304.png");
                Robolectric.buildActivity(type, intent).setup();
            } catch (Throwable e) {
                failures.add(info.name + ": " + e);
            }
        }
        // Comparing with an empty list makes the failure message list every screen that failed,
        // with its error.
        assertEquals(new ArrayList<String>(), failures);
    }
}
