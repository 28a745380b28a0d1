/*
 * Wraps the throwable behind a failed result, so the failure can be passed along or serialized.
 */
package unnamed;

import java.io.Serializable;

/** A failed outcome that carries its cause. */
public final class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }
}
