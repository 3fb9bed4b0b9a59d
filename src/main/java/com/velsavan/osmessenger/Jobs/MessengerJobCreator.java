/*
 * Maps a job tag to a job instance for the job library: PeriodicJob.TAG yields a fresh
 * PeriodicJob, and every other tag yields null, which tells the JobManager that this creator does
 * not handle it.
 */
package com.velsavan.osmessenger.Jobs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

public class MessengerJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case PeriodicJob.TAG:
                return new PeriodicJob();
            default:
                return null;
        }
    }
    public static final class AddReceiver extends AddJobCreatorReceiver {
        @Override
        protected void addJobCreator(@NonNull Context context, @NonNull JobManager manager) {

        }
    }
}
