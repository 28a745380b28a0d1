/*
 * Filled by TaggedCallback from the WebView's event, or by TimingReportTask from the clock.
 */
package unnamed;

public final class TimingResult {
    /** SystemClock.elapsedRealtime() when start-up was done. */
    public final long readyAtMillis;

    public TimingResult(long readyAtMillis) {
        this.readyAtMillis = readyAtMillis;
    }
}
