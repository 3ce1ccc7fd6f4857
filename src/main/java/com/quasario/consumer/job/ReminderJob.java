/*
 * Checks the wallet every few hours and posts a notification for each program expiring exactly 7
 * or 30 days from today. scheduleJob registers a periodic android-job request, and each run calls
 * checkExpiryReminder through onRunJob. That method fills the shared CommonUtil.WALLETLIST from
 * the database when it is empty. It then matches every program's expiry string against the targets
 * from getSevenDays and getThirtyDays and passes matches to showNotification.
 */
package com.quasario.consumer.job;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.utilities.object.Program;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class use for background job scheduler.
 */
public class ReminderJob extends Job {

    public static final String TAG = "show_reminder_job";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        checkExpiryReminder();
        return Result.SUCCESS;
    }

    /**
     * scheduling built-in job
     */
    public static void scheduleJob() {
        // The period is 300 minutes (5 hours) with a 10-minute flex, so each run falls within the
        // last 10 minutes of a period. setUpdateCurrent(true) replaces an earlier request with
        // this tag, so calling scheduleJob again does not add a second periodic job.
        int jobId = new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(300), TimeUnit.MINUTES.toMillis(10))
                .setUpdateCurrent(true)
                .build().schedule();

        Timber.d("Job id: %d", jobId);
    }

    /**
     * @param text Notification text string
     */
    private void showNotification(String text) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), MainActivity.class), 0);
        // TAG doubles as the notification channel id. BigTextStyle lets the expanded notification
        // show the whole message instead of a single truncated line.
        Notification notification = new NotificationCompat.Builder(getContext(), TAG)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setShowWhen(true)
                .setLocalOnly(true)
                .build();
        // A random id keeps each reminder as its own notification rather than replacing the one
        // posted before it.
        NotificationManagerCompat.from(getContext()).notify(new Random().nextInt(), notification);
    }

    private void checkExpiryReminder() {
        // In a process started for the job no screen has loaded the wallet, so it is read from the
        // database for the signed-in consumer.
        if (CommonUtil.WALLETLIST.isEmpty()) {
            // The stored id defaults to 0 when the CONSUMER_ID key is missing, and it is written
            // to CommonUtil before getDataFromDB is called.
            CommonUtil.CONSUMER_ID = getContext().getSharedPreferences(CommonUtil.SHARED_PREFERENCES,
                    Context.MODE_PRIVATE).getInt("CONSUMER_ID", 0);
            // If the list is still empty afterwards, the loop below runs zero times and no
            // reminder is posted.
            CommonUtil.getDataFromDB();
        }
        for (Program program : CommonUtil.WALLETLIST) {
            if (program != null) {
                String programExpiryDate = program.getProgramExpiryDate();
                Timber.d("Expiry date: %s, Thirty Day: %s, Seven Day: %s", programExpiryDate, getThirtyDays(), getSevenDays());
                // Proceeds if at least one target was built. equalsIgnoreCase returns false for a
                // null target, so a failed one never matches, and a 7-day match wins over a 30-day
                // one.
                if (getThirtyDays() != null || getSevenDays() != null) {
                    if (programExpiryDate.equalsIgnoreCase(getSevenDays())) {
                        showNotification(String.format("%s from %s will expire in 7 days", program.getProgramTitle(), program.getMerchantName()));
                    } else if (programExpiryDate.equalsIgnoreCase(getThirtyDays())) {
                        showNotification(String.format("%s from %s will expire in 30 days", program.getProgramTitle(), program.getMerchantName()));
                    }
                }
            }
        }
    }

    private static String getThirtyDays() {
        String thirtyDays = null;

        try {
            // getTodayDate may throw ParseException, which leaves the result null. Otherwise
            // Calendar.add rolls month and year over: the 25th of a 30-day month plus 30 days is
            // the 25th of the next month.
            Date todaydate = MyDateUtil.getTodayDate();
            //Calendar instance getting
            Calendar now = Calendar.getInstance();
            //Calendar time will set as today date
            now.setTime(todaydate);

            //Number of days increses in the current time;
            now.add(Calendar.DATE, 30);
            //Get the value of date dd-mm-yyyy format
            thirtyDays = MyDateUtil.convertToDDMMYYYYForServer(now.getTime());
        } catch (ParseException e) {
            Timber.e(e.getMessage());
        }
        return thirtyDays;
    }

    private static String getSevenDays() {
        // Same steps as getThirtyDays with a 7-day offset; the result is null when ParseException
        // is caught.
        String sevenDays = null;
        try {
            Date todaydate = MyDateUtil.getTodayDate();
            //Calendar instance getting
            Calendar now = Calendar.getInstance();
            //Calendar time will set as today date
            now.setTime(todaydate);

            //Number of days increses in the current time;
            now.add(Calendar.DATE, 7);
            //Get the value of date dd-mm-yyyy format
            sevenDays = MyDateUtil.convertToDDMMYYYYForServer(now.getTime());
        } catch (ParseException e) {
            Timber.e(e.getMessage());
        }
        return sevenDays;
    }
}
