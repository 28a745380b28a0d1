/*
 * Creates coroutines attached to their parent's Job. An uncaught exception goes to the context's
 * handler instead of being rethrown.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/** A launched coroutine: an uncaught failure goes to the context's exception handler. */
public final class LaunchedJob extends JobBase {
    public LaunchedJob(CoroutineContext parentContext, boolean active) {
        super(parentContext, true, active);
    }

    @Override
    protected boolean handleJobException(Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), exception);
        // Returning true marks the exception as handled, so it is not reported again.
        return true;
    }
}
