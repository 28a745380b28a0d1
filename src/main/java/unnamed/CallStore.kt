package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.updateAndGet
import org.json.JSONObject

/** Holds the call state of the process; every change goes through dispatch. */
object CallStore {
    private val flow = MutableStateFlow(CallState())

    @JvmField
    val state: StateFlow<CallState> = flow

    @JvmStatic
    fun dispatch(action: Any): CallState = flow.updateAndGet { it.reduce(action) }
}

/** The page's call phase. */
enum class CallPhase { JOINING, CONNECTED, OUTGOING, INCOMING, IDLE }

/** A ring pushed to this phone; ringMs is how long it may ring. */
data class CallerInfo(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val number: String,
    @JvmField val ringMs: Long,
)

/** The call the page has joined; payload lets a reloaded page resume it. */
data class ContactInfo(@JvmField val id: String, @JvmField val number: String, @JvmField val payload: String)

/** The last "state" message of the page. */
data class PageState(
    @JvmField val loaded: Boolean = false,
    @JvmField val path: String = "",
    @JvmField val authenticated: Boolean = false,
    @JvmField val account: String = "",
    @JvmField val sessionId: String = "",
    @JvmField val status: CallPhase = CallPhase.IDLE,
    @JvmField val remoteId: String = "",
    @JvmField val peerName: String = "",
    @JvmField val number: String = "",
    @JvmField val muted: Boolean = false,
    @JvmField val video: Boolean = false,
    @JvmField val pipAllowed: Boolean = false,
    @JvmField val screenAwake: Boolean = true,
    @JvmField val themeColor: String = "",
    @JvmField val phase: String = "",
    @JvmField val background: Boolean = false,
) {
    @JvmField
    val active = loaded
}

data class CallState(
    @JvmField val incoming: CallerInfo? = null,
    @JvmField val answering: CallerInfo? = null,
    @JvmField val activeCall: ContactInfo? = null,
    @JvmField val page: PageState = PageState(),
    @JvmField val foreground: Boolean = false,
    @JvmField val handledIds: Set<String> = emptySet(),
    /** Rings this phone turned down, or that ended without being missed. */
    @JvmField val participants: Set<String> = emptySet(),
) {
    /** The visible page shows a ring itself. */
    @JvmField
    val suppressed = foreground && page.loaded

    /** A ring stops ringing while another call is being answered. */
    fun ringingCaller(): CallerInfo? = if (answering == null) incoming else null

    fun inCall() = answering != null || activeCall != null

    fun isVideo() = inCall() && page.video

    fun isConnected() = page.status == CallPhase.CONNECTED

    fun isActiveCallLive() = activeCall != null && page.loaded && page.remoteId == activeCall.id &&
        page.status != CallPhase.IDLE && page.status != CallPhase.INCOMING

    fun currentCallId(): String? = activeCall?.id ?: answering?.id

    fun hasActiveCall() = activeCall != null

    fun isOngoing() = inCall() || incoming != null

    fun callKey(): String = currentCallId() ?: page.remoteId

    fun hasRemoteId() = page.remoteId.isNotEmpty()

    fun displayName(): String {
        val caller = ringingCaller() ?: answering
        return (caller?.name ?: page.peerName).ifEmpty { caller?.number ?: page.number }
    }

    private fun ringOver(id: String) =
        copy(incoming = incoming?.takeIf { it.id != id }, handledIds = handledIds + id)

    fun reduce(action: Any): CallState = when (action) {
        // A handled call, or one already answered or joined, does not ring again.
        is RingStarted -> if (action.caller.id in handledIds || action.caller.id == currentCallId()) this
            else copy(incoming = action.caller)
        is RingDismissed -> ringOver(action.id).copy(participants = participants + action.id)
        is RingExpired -> ringOver(action.id)
        is RingEnded -> ringOver(action.id).let { if (action.missed) it else it.copy(participants = participants + action.id) }
        is CallAnswered -> ringOver(action.id)
            .copy(answering = incoming?.takeIf { it.id == action.id } ?: CallerInfo(action.id, "", "", 0L))
        is AnswerDropped -> if (answering?.id == action.id) copy(answering = null) else this
        is LostCallEnded -> if (activeCall?.id == action.id) copy(activeCall = null, handledIds = handledIds + action.id) else this
        is ForegroundEvent -> copy(foreground = action.foreground, page = page.copy(background = !action.foreground))
        is PageStateChanged -> joined(action.page.copy(background = !foreground))
        // A page that is gone leaves its call behind as lost.
        is PageGone -> copy(page = PageState(background = !foreground))
        else -> this
    }

    private fun joined(next: PageState): CallState {
        val id = next.remoteId
        val live = next.loaded && id.isNotEmpty() && next.status != CallPhase.IDLE && next.status != CallPhase.INCOMING
        if (live) {
            val payload = JSONObject().put("callId", id).put("peerName", next.peerName)
                .put("peerPhone", next.number).put("video", next.video).toString()
            return copy(
                page = next, activeCall = ContactInfo(id, next.number, payload),
                answering = answering?.takeIf { it.id != id }, incoming = incoming?.takeIf { it.id != id },
                handledIds = handledIds + id,
            )
        }
        // The page ended the call it reported; a page that never had it keeps it as lost.
        return if (isActiveCallLive()) copy(page = next, activeCall = null) else copy(page = next)
    }
}

data class RingStarted(@JvmField val caller: CallerInfo)
data class RingDismissed(@JvmField val id: String)
data class RingExpired(@JvmField val id: String)
data class RingEnded(@JvmField val id: String, @JvmField val missed: Boolean)
data class CallAnswered(@JvmField val id: String)
data class AnswerDropped(@JvmField val id: String)
data class LostCallEnded(@JvmField val id: String)
data class ForegroundEvent(@JvmField val foreground: Boolean)
data class PageStateChanged(@JvmField val page: PageState)
object PageGone

/** Server call statuses. */
object CallStates {
    @JvmField
    val ringing: Set<String> = setOf("ringing")

    @JvmField
    val missed: Set<String> = setOf("missed", "cancelled")

    @JvmField
    val ended: Set<String> = setOf("ended", "missed", "cancelled", "declined", "rejected")
}
