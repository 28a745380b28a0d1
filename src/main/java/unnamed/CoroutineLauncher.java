/*
 * Starts coroutines for Java callers, who cannot use Kotlin default arguments.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/** launch for Java callers: mask bit 1 means no context given, bit 2 the default start. */
public final class CoroutineLauncher {
    public static LaunchedJob launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        // For example, mask 3 ignores the passed context and start and uses an empty context with
        // DEFAULT.
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        // Merges the scope's context with the given one. A lazy start creates the job inactive.
        LaunchedJob job = new LaunchedJob(CoroutineContextKt.newCoroutineContext(scope, context), !start.isLazy());
        job.start(start, job, block);
        return job;
    }

    public static LaunchedJob start(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        return launch(scope, context, start, block, mask);
    }
}
