/*
 * Stamps the report with elapsedRealtime when the task runs, so any wait before it runs counts as
 * start-up time.
 */
package unnamed;

import android.os.SystemClock;

/** Start-up without the WebView's help: done once the main thread gets to this task. */
public final class TimingReportTask implements Runnable {
    public final StartupTimingInfo timing;

    public TimingReportTask(StartupTimingInfo timing) {
        this.timing = timing;
    }

    @Override
    public void run() {
        timing.report(new TimingResult(SystemClock.elapsedRealtime()));
    }
}
