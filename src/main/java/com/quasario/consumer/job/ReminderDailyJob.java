/*
 * Posts a notification for each wallet program whose expiry date is exactly 7 or 30 days after
 * today, checked once a day through the android-job DailyJob API. scheduleJob registers the daily
 * request, and each run calls checkExpiryReminder through onRunDailyJob. That method reads the
 * shared CommonUtil.WALLETLIST, compares expiry strings with the targets from getSevenDays and
 * getThirtyDays, and sends matches to showNotification. An empty wallet list produces no
 * notifications.
 */
package com.quasario.consumer.job;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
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
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ReminderDailyJob extends DailyJob {
    public static final String TAG = "show_reminder_job";

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        checkExpiryReminder();
        // For a DailyJob, SUCCESS has the library schedule the next run for the following day; it
        // is returned even when no program matched.
        return DailyJobResult.SUCCESS;
    }

    public static void scheduleJob() {
        Set<JobRequest> jobRequests = JobManager.instance().getAllJobRequestsForTag(TAG);
        // Schedules only when no request with this tag exists, so repeated calls don't stack daily
        // jobs. The window arguments are milliseconds after midnight: start 6 h = 21,600,000 ms,
        // end 8 min = 480,000 ms.
        if (jobRequests.isEmpty()) {
            //schedule for 6 am
            DailyJob.schedule(new JobRequest.Builder(TAG), TimeUnit.HOURS.toMillis(6), TimeUnit.MINUTES.toMillis(8));
            Timber.d("Job Scheduled");
        }
    }

    private void showNotification(String text) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), MainActivity.class), 0);

        Notification notification = new NotificationCompat.Builder(getContext(), TAG)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowWhen(true)
                .setLocalOnly(true)
                .build();

        // A random id per call posts each reminder separately; one fixed id would make each new
        // reminder replace the one before it.
        NotificationManagerCompat.from(getContext()).notify(new Random().nextInt(), notification);
    }

    private void checkExpiryReminder() {
        for (Program program : CommonUtil.WALLETLIST) {
            if (program != null) {
                String programExpiryDate = program.getProgramExpiryDate();
                Timber.d("Expiry date: %s, Thirty Day: %s, Seven Day: %s", programExpiryDate, getThirtyDays(), getSevenDays());
                // String.equalsIgnoreCase returns false for a null argument, so a target that
                // failed to build never matches. The 7-day case is tested first, and because the
                // two targets are different days, at most one reminder is posted per program.
                if (getThirtyDays() != null || getSevenDays() != null) {
                    // This is an exact string comparison, apart from case. The expiry date must be
                    // in the format convertToDDMMYYYYForServer produces, and a program gets a
                    // reminder only on the very day it is 7 or 30 days away.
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
        // Stays null when MyDateUtil.getTodayDate throws ParseException; checkExpiryReminder then
        // treats this target as absent.
        String thirtyDays = null;

        try {
            // Calendar.add rolls month and year over: the 20th of a 31-day month plus 30 days
            // gives the 19th of the next month.
            Date todaydate = MyDateUtil.getTodayDate();
            //Calendar instance getting
            Calendar now = Calendar.getInstance();
            //Calendar time will set as today date
            now.setTime(todaydate);

            //Number of days increases in the current time;
            now.add(Calendar.DATE, 30);
            //Get the value of date dd-mm-yyyy format
            thirtyDays = MyDateUtil.convertToDDMMYYYYForServer(now.getTime());
        } catch (ParseException e) {
            Timber.e(e.getMessage());
        }
        return thirtyDays;
    }

    private static String getSevenDays() {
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
