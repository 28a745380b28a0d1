/*
 * Forwards dispatching to a target dispatcher while being its own context element. All three
 * decisions go to the target: whether to dispatch, dispatching, and yielding. Code therefore runs
 * exactly where the target would run it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** A dispatcher that hands its work to another one. */
public class ContextDispatcher extends CoroutineDispatcher implements ContextElement {
    public final CoroutineDispatcher target;

    public ContextDispatcher(CoroutineDispatcher target) {
        this.target = target;
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return target.isDispatchNeeded(context);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        target.dispatch(context, block);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        target.dispatchYield(context, block);
    }
}
