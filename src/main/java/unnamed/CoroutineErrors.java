/*
 * Throws IllegalStateException with the given message. Neither method ever returns normally.
 */
package unnamed;

public final class CoroutineErrors {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
