/*
 * Maps a job tag to a new job instance for the android-job library; only ReminderJob.TAG is
 * recognised.
 */
package com.quasario.consumer.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class ReminderJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case ReminderJob.TAG:
                return new ReminderJob();
            default:
                // Null tells JobManager that this creator has no job for the tag.
                return null;
        }
    }
}
