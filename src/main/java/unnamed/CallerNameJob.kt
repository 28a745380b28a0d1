/*
 * Runs one of three suspend jobs, chosen by kind: awaiting a ResultJob's deferred value, polling
 * to end a call the page lost, or waiting out a caller's ring time. Both call jobs read the
 * current CallStore state, dispatch an action to the store, and then tell the page through
 * WebBridge.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Kind 1: the ring timeout of a ringing call. Kind 0: ends a call the page lost once the server says it is over. */
class CallerNameJob(
    private val target: Any,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind.toInt()) {
            // Kind 12 (SuspendTask kind 7): waits for the job's result.
            12 -> return (target as ResultJob).deferred.await()
            0 -> {
                val call = target as ContactInfo
                while (true) {
                    // Polls every 5 s. The loop ends only when the active call changes or the
                    // server reports an ended state.
                    delay(5000L)
                    val state = CallStore.state.value
                    if (state.activeCall?.id != call.id) break
                    // While the call is live locally, the server is not asked. A null server
                    // state, or one outside CallStates.ended, keeps polling.
                    if (state.isActiveCallLive()) continue
                    val serverState = PolicyKind.INSTANCE.fetchCallState(call.id, "")
                    if (serverState != null && serverState in CallStates.ended) {
                        CallStore.dispatch(LostCallEnded(call.id))
                        WebBridge.send("endLostCall", call.id, true)
                        break
                    }
                }
            }
            1 -> {
                val caller = target as CallerInfo
                delay(caller.ringMs)
                // Expires the ring only if the same caller is still ringing after ringMs. If the
                // call was answered or replaced, nothing is dispatched or sent.
                if (CallStore.state.value.incoming?.id == caller.id) {
                    CallStore.dispatch(RingExpired(caller.id))
                    WebBridge.send("ringEnded", caller.id, false)
                }
            }
        }
        // Kinds 0 and 1, and any unknown kind, complete with Unit.
        return Unit
    }
}
