/*
 * Runs a suspend block on the calling thread and blocks until it completes. The block's result is
 * returned. unbox returns its argument unchanged.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

public final class ContextHelper {
    public static Object blockOn(CoroutineContext context, Function2 block) throws InterruptedException {
        return BuildersKt.runBlocking(context, block);
    }

    public static Object unbox(Object state) {
        return state;
    }
}
