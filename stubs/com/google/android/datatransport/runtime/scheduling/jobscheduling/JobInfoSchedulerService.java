package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import unnamed.TaskRunner;

/**
 * Stand-in for Firebase datatransport's upload job (there is no transport backend here): a started
 * job has nothing to upload and is finished on the main thread without a reschedule.
 */
public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        // Unlike datatransport, the job's backend and priority extras go unread.
        new Handler(Looper.getMainLooper()).post(new TaskRunner(this, params, (byte) 17));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
