/*
 * Keeps the start time, executor and result of WebView start-up. report logs readyAtMillis minus
 * startTimeMillis, so 1000 and 1250 log 250 ms, then shuts the executor down if one was set.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ExecutorService;

/** When WebView start-up began, the executor it used, and the result it reported. */
public final class StartupTimingInfo {
    public long startTimeMillis;
    public ExecutorService executor;
    public TimingResult result;

    /** Start-up is over: the time is logged and the start-up thread let go. */
    public void report(TimingResult result) {
        this.result = result;
        Log.i("DorrezoStartup", "WebView start-up took " + (result.readyAtMillis - startTimeMillis) + " ms");
        if (executor != null) {
            executor.shutdown();
        }
    }
}
