package unnamed

/** The priority FCM delivered a push with, as the server's state query names it ("" = unknown). */
enum class PushPriority(@JvmField val priority: String) {
    HIGH("high"), NORMAL("normal"), UNKNOWN("");

    companion object
}

/** The typed pushes that DorrezoMessagingService accepts. */
class ChatMessagePush(@JvmField val phone: String, @JvmField val displayName: String, @JvmField val preview: String, @JvmField val messageId: String)

class VoiceMessagePush(@JvmField val phone: String, @JvmField val displayName: String, @JvmField val messageId: String, @JvmField val isVideo: Boolean)

class CallCancelledPush(@JvmField val callId: String, @JvmField val reason: String)

class CallMovedPush(@JvmField val callId: String, @JvmField val peerName: String, @JvmField val fromName: String)

class IncomingCallPush(@JvmField val call: CallerInfo, @JvmField val sentAtMs: Long)

class MissedBusyCallPush(@JvmField val callId: String, @JvmField val callerName: String, @JvmField val callerPhone: String, @JvmField val attemptedAt: Long)
