/*
 * Turns the WebView's start-up event into a TimingResult stamped with the event's own time. It
 * then runs that result on the start-up executor inside a kind-27 TaskRunner.
 */
package unnamed;

/** The start-up callback handed to the WebView: its result is reported on the start-up executor. */
public final class TaggedCallback {
    public final StartupTimingInfo timing;
    public final byte kind;

    public TaggedCallback(StartupTimingInfo timing, byte kind) {
        this.timing = timing;
        this.kind = kind;
    }

    public void accept(WindowEvent event) {
        timing.executor.execute(new TaskRunner(timing, new TimingResult(event.atMillis), (byte) 27));
    }
}
