package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Push work: kind 2 registers at start-up when signed in; kind 5 applies the server's ring report. */
class PushWorkRequest(arity: Int, completion: Continuation<*>?, private val kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        if (kind.toInt() == 2) {
            if (PushRegistrar.hasSession()) PushRegistrar.registerIfNeeded()
        } else {
            CallSettings.applyRings(PolicyKind.INSTANCE.fetchRingSettings())
        }
    }
}
