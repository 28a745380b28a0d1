/*
 * Holds the callback of a task in a public, mutable CallbackHolder field.
 */
package unnamed;

public final class CallbackTask {
    public CallbackHolder callback;
}
