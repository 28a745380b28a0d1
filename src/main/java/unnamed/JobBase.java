/*
 * Passes the context and both start flags straight to AbstractCoroutine. The initParentJob flag
 * links the coroutine to the parent Job, and active decides whether it starts active.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

/** A coroutine that is its own scope: its body receives it as a CoroutineScope2. */
public abstract class JobBase extends AbstractCoroutine<Object> implements CoroutineScope2, JobHandle {
    public JobBase(CoroutineContext parentContext, boolean initParentJob, boolean active) {
        super(parentContext, initParentJob, active);
    }
}
