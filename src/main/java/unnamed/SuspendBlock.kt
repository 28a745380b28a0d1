package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

/** MutatorMutex.mutate's scope body: cancels the running mutation, then runs the block under the lock. */
class SuspendBlock(
    private val lock: MutationLock,
    private val block: suspend () -> Any?,
    completion: Continuation<*>?,
    kind: Byte
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val job = scope.coroutineContext[Job]!!
        lock.current.getAndSet(job)?.cancel()
        return lock.mutex.withLock {
            try {
                block()
            } finally {
                lock.current.compareAndSet(job, null)
            }
        }
    }
}
