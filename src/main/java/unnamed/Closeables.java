/*
 * Closes a resource after use without letting a close failure hide the first error.
 */
package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class Closeables {
    /** Closes; a failure while closing after cause is added to cause. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
