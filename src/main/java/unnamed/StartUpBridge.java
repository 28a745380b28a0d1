/*
 * Declares a feature check and two attach calls, one taking StartupTimingInfo and one a
 * TaggedCallback, each with an ExecutorWrapper.
 */
package unnamed;

/** The WebView's support-library glue for start-up, where the WebView ships one. */
public interface StartUpBridge {
    boolean supports(String feature);

    void attach(ExecutorWrapper executor, StartupTimingInfo timing);

    void attachWithCallback(ExecutorWrapper executor, TaggedCallback callback);
}
