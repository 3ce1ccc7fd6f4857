/*
 * Robolectric tests of work the app does away from its visible screens: fetching a push token, the
 * reminder job that posts an expiry notification, and the browser screen that posts the consumer's
 * identity to the history page. Two shadows stand in for Play Services availability and for
 * WebView.postUrl. The availability answer is a static field that a test sets before it builds
 * MainActivity. Tests sign up against the replacement server through Replacement and wait on
 * background requests with Replacement.waitUntil.
 */
package com.quasario.consumer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quasario.consumer.job.ReminderJob;
import com.quasario.consumer.job.ReminderJobCreator;
import com.quasario.consumer.maintools.BrowserActivity;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.utilities.ConsumerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackgroundJobsTest.ShadowGoogleApiAvailability.class, BackgroundJobsTest.ShadowPostingWebView.class},
        instrumentedPackages = "com.google.android.gms.common")
public class BackgroundJobsTest {

    /** The device reports Play Services available when a test says so. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        /**
         * Returned by isGooglePlayServicesAvailable. The registration test treats 0 as available
         * and 1 as not, so MainActivity sees Play Services as missing unless a test sets 0.
         */
        static int result = 1;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return result;
        }
    }

    /** Records the page a WebView posts to, which Robolectric's WebView does not load. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends org.robolectric.shadows.ShadowWebView {
        /**
         * Set by postUrl and null until a page is posted; the history test reads both fields from
         * the extracted shadow.
         */
        String postedUrl;
        /**
         * Decoded with the platform default charset, so the body is compared as text rather than
         * as bytes.
         */
        String postedData;

        /**
         * Replaces the real postUrl so nothing is loaded; it only keeps the URL and the request
         * body for assertions.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data);
        }
    }

    @Test
    public void registrationStoresThePushTokenOnlyWithPlayServices() {
        // With 1 the activity shows a dialog and starts no service, which the next two lines
        // check.
        ShadowGoogleApiAvailability.result = 1;
        MainActivity without = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(without).getNextStartedService());

        ShadowGoogleApiAvailability.result = 0;
        // The token is cleared so that the wait below can only end after the service has stored a
        // new one.
        CommonUtil.DEVICE_TOKEN = "";
        MainActivity with = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(with).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds the service from the
        // captured intent and calls startCommand itself.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        Replacement.waitUntil(() -> !CommonUtil.DEVICE_TOKEN.isEmpty());
        // Checks that the token fetched by the service was also written to the default shared
        // preferences.
        assertEquals(CommonUtil.DEVICE_TOKEN, PreferenceManager.getDefaultSharedPreferences(with)
                .getString(CommonUtil.DEVICE_TOKEN, null));
    }

    @Test
    public void reminderJobPostsExpiryRemindersFromTheStoredWallet() {
        // MainActivity is set up first so that app-wide setup has run before sign-up schedules the
        // reminder.
        Robolectric.buildActivity(MainActivity.class).setup();
        Replacement.signUp("Ida Ng", "65,90000030");
        // Signing up leaves at least one request under ReminderJob.TAG; its id is kept to prove it
        // outlives a new JobManager.
        int jobId = JobManager.instance().getAllJobRequestsForTag(ReminderJob.TAG).iterator().next().getJobId();
        // A new process, as the platform starts to run the due job, keeps the scheduled request.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        // Running Application.onCreate again builds a new JobManager; the same job id below shows
        // the request was persisted, not just held in memory.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(jobId, JobManager.instance().getAllJobRequestsForTag(ReminderJob.TAG).iterator().next().getJobId());
        Replacement.add("302", 3);
        Calendar inSevenDays = Calendar.getInstance();
        inSevenDays.add(Calendar.DATE, 7);
        // Moves the expiry of program 302 in country 191 to seven days from today, in the server's
        // date format, so the job finds exactly one reminder due.
        CommonUtil.Database_UpdateDateProgram("302", "191", MyDateUtil.convertToDDMMYYYYForServer(inSevenDays.getTime()));
        // The consumer id is saved to preferences before the in-memory wallet and id are wiped, so
        // the job must reload both from storage as a fresh process would.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt("CONSUMER_ID", CommonUtil.CONSUMER_ID).apply();
        CommonUtil.WALLETLIST.clear();
        CommonUtil.CONSUMER_ID = 0;

        // The job is built through its creator and run directly; setContext and onRunJob are
        // called by reflection because they are not public, and the params are null.
        Job job = new ReminderJobCreator().create(ReminderJob.TAG);
        ReflectionHelpers.callInstanceMethod(Job.class, job, "setContext", from(Context.class, RuntimeEnvironment.getApplication()));
        ReflectionHelpers.callInstanceMethod(job, "onRunJob", from(Job.Params.class, null));

        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The text combines the program and merchant names with the 7 days set above.
        assertEquals("Free Latte from Kopi House will expire in 7 days",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification names a channel that exists on the manager.
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void activityHistoryIsPostedToTheHistoryPage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Replacement.signUp("Jo Koh", "65,90000031");
        // BrowserActivity reads the page from the "uri" extra and its title from "pageTitle".
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra("uri", ConsumerUrl.HISTORYLOG_URL).putExtra("pageTitle", "Activity history")).setup().get();
        // Shadow.extract returns the custom shadow, which holds the posted URL and body.
        ShadowPostingWebView web = org.robolectric.shadow.api.Shadow.extract(activity.findViewById(R.id.webViewforurl));
        assertEquals(ConsumerUrl.HISTORYLOG_URL, web.postedUrl);
        // The body begins with the signed-up consumer id and the country index 191 that
        // Replacement.signUp sets.
        assertTrue(web.postedData.startsWith("consumer_id=" + CommonUtil.CONSUMER_ID + "&country_index=191"));

        // Any other page is loaded, not posted, so its URL appears as the WebView's last loaded
        // URL.
        BrowserActivity about = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra("uri", ConsumerUrl.AboutUsURL).putExtra("pageTitle", "About us")).setup().get();
        assertEquals(ConsumerUrl.AboutUsURL, shadowOf((WebView) about.findViewById(R.id.webViewforurl)).getLastLoadedUrl());
    }
}
