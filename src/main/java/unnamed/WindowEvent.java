/*
 * TaggedCallback turns this time into the TimingResult it reports.
 */
package unnamed;

/** The WebView's word that its start-up is done. */
public final class WindowEvent {
    public final long atMillis;

    public WindowEvent(long atMillis) {
        this.atMillis = atMillis;
    }
}
