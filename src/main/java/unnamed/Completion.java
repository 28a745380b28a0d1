/*
 * Exposes the completion source itself through task, so both names reach one object.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/** A TaskCompletionSource whose task side (setException) callers reach as the field task. */
public final class Completion extends TaskCompletionSource<Object> {
    public final Completion task = this;
}
