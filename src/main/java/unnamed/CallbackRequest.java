/*
 * Holds the callback of a request in a public, mutable CallbackHolder field.
 */
package unnamed;

public final class CallbackRequest {
    public CallbackHolder callback;
}
