/*
 * Schedules or cancels one periodic background job under JOB_ID, and that job runs
 * CallController's session check.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/** While the line is kept open, checks the session every 15 minutes in the background. */
public final class SessionWorker extends JobService {
    public static final int JOB_ID = 4401;

    public static void schedule(Context context, boolean enabled) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        if (!enabled) {
            scheduler.cancel(JOB_ID);
            return;
        }
        // An already pending job is kept, so calling schedule again does not restart its period.
        if (scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        // 15 * 60 * 1000 is 900000 ms, and the job waits for any network connection.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, SessionWorker.class))
                .setPeriodic(15 * 60 * 1000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        CallController.getInstance(this).checkSession();
        // False means the work ended within this call, so the job is done. onStartJob runs on the
        // main thread, so checkSession does too.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
