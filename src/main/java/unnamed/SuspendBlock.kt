/*
 * Both forms take their work from target, cast per kind: a MutationLock with current and mutex for
 * kind 1, and a two-argument suspend function for kind 2.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

/**
 * One block with two forms chosen by kind. Kind 1 is MutatorMutex.mutate's scope body: it cancels the
 * running mutation, then runs the block under the lock (the target). Kind 2 is a flow's transform (the
 * target), which gets the downstream collector and each value.
 */
class SuspendBlock(
    private val target: Any,
    private val block: (suspend () -> Any?)?,
    completion: Continuation<*>?,
    kind: Byte
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val lock = target as MutationLock
        val job = scope.coroutineContext[Job]!!
        // Cancelling the old holder first lets it leave the mutex. If A runs and B arrives,
        // current becomes B and A is cancelled. A's compareAndSet(A, null) then fails, so B's
        // entry stays and B takes the lock.
        lock.current.getAndSet(job)?.cancel()
        return lock.mutex.withLock {
            try {
                block!!()
            } finally {
                lock.current.compareAndSet(job, null)
            }
        }
    }

    /** Kind 2: hands the downstream collector and the value to the transform. */
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(downstream: CallEventHandler, value: Any?): Any? =
        (target as suspend (CallEventHandler, Any?) -> Any?)(downstream, value)
}
