/*
 * Runs a suspend block in a child scope that returns once the block and all its children finish,
 * and reads an activity's lifecycle scope.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScopeKt;

public final class LifecycleScopes {

    /** Runs the block in a new coroutine scope (coroutineScope). */
    public static Object runBlock(SuspendBlock block, ContinuationHandle continuation) {
        return CoroutineScopeKt.coroutineScope(block, continuation);
    }

    /** The activity's scope; it ends when the activity is destroyed. */
    public static kotlinx.coroutines.CoroutineScope scopeOf(android.app.Activity activity) {
        // Throws ClassCastException when the activity is not a BaseActivity.
        return ((BaseActivity) activity).lifecycleScope;
    }
}
