/*
 * Decides what the call notification shows and describes the inputs of a foreground-service
 * refresh as data classes. The generated equals lets a caller compare a new ServiceSpec with the
 * last one. The JvmName makes the top-level function reachable from Java as
 * NotificationSpecs.notificationSpecFor.
 */
@file:JvmName("NotificationSpecs")

package unnamed

enum class NotificationKind { STANDBY, INCOMING, ONGOING }

/** What the call notification shows; callId is empty when it names no call. */
data class NotificationSpec(
    @JvmField val kind: NotificationKind,
    @JvmField val callId: String,
    @JvmField val text: String,
    @JvmField val hangUp: Boolean,
    @JvmField val sharing: Boolean,
    @JvmField val timer: Boolean,
)

/** The inputs of the last service refresh, so that an unchanged one is skipped. */
data class ServiceSpec(
    @JvmField val spec: NotificationSpec,
    @JvmField val inCall: Boolean,
    @JvmField val video: Boolean,
    @JvmField val sharing: Boolean,
    @JvmField val foreground: Boolean,
)

/** The service has to be promoted again with these foreground types. */
data class NotificationFlag(@JvmField val types: Int)

/** The foreground types already cover what is needed. */
object NoneFlag

/** Null when there is nothing to show; STANDBY while only the line is kept open. */
fun notificationSpecFor(state: CallState, canReceive: Boolean, sharing: Boolean): NotificationSpec? {
    // A ringing caller is checked first, so a ring during a call shows as INCOMING rather than
    // ONGOING.
    val ring = state.ringingCaller()
    return when {
        // Falls back to the number when the caller has no name. An incoming spec never offers
        // hang-up, sharing or a timer.
        ring != null -> NotificationSpec(NotificationKind.INCOMING, ring.id, ring.name.ifEmpty { ring.number }, false, false, false)
        state.inCall() -> NotificationSpec(
            NotificationKind.ONGOING, state.currentCallId() ?: "", state.displayName(), true, sharing, state.isConnected(),
        )
        // Standby carries an empty id and empty text and offers no actions.
        canReceive -> NotificationSpec(NotificationKind.STANDBY, "", "", false, false, false)
        else -> null
    }
}
