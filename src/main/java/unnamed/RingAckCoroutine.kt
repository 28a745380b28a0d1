package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Registers a new push address, after any registration already running. */
class RingAckCoroutine(private val token: String, completion: Continuation<*>?, kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        PushRegistrar.register(token)
    }
}
