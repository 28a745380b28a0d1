package unnamed;

import kotlinx.coroutines.CoroutineScopeKt;

public final class LifecycleScopes {

    /** Runs the block in a new coroutine scope (coroutineScope). */
    public static Object runBlock(SuspendBlock block, ContinuationHandle continuation) {
        return CoroutineScopeKt.coroutineScope(block, continuation);
    }
}
