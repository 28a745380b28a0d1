/*
 * Declares a callback that is told about a cancellation and its cause.
 */
package unnamed;

public interface CancelCallback {
    void onCancel(Throwable cause);
}
