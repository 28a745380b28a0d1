package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Hands the current call to the phone's own call integration ("phone_integration", on by
 * default), where the phone has a connection service.
 */
class CallNotifier(context: Context, @JvmField val scope: CoroutineScope) {
    @JvmField
    val enabled = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE)

    @JvmField
    val preferences = PreferencesHolder(context.getSharedPreferences("dorrezo", 0))

    @JvmField
    var current: CallNotification? = null
}

class PreferencesHolder(@JvmField val preferences: SharedPreferences)

/** One call handed to the system; ringing is set for an incoming call. */
class CallNotification(@JvmField val name: String, @JvmField val ringing: Boolean, @JvmField val video: Boolean) {
    @JvmField
    var answered = false

    @JvmField
    var connected = false

    @JvmField
    val events = EventChannel()
}

class EventChannel {
    @JvmField
    val channel = Channel<Any>(Channel.UNLIMITED)

    fun emit(event: Any) {
        channel.trySend(event)
    }

    fun close(cause: Throwable?) {
        channel.close(cause)
    }
}

/** The end of a call, as an android.telecom.DisconnectCause code: 2 local, 5 missed, 6 rejected. */
data class CallMessage(@JvmField val code: Int)

/** The incoming call was answered. */
object RingingStarted

/** The outgoing call connected. */
object ConnectedEvent

/** direction 1 incoming, 2 outgoing; type 1 audio, 2 video. */
data class CallRecord(
    @JvmField val displayName: String,
    @JvmField val address: Uri,
    @JvmField val direction: Int,
    @JvmField val type: Int,
)

/**
 * Stand-in for the system call integration (androidx core-telecom is not in this build): the
 * call's events are followed, and logged, until its channel closes.
 */
class NotificationJob(
    private val notifier: CallNotifier,
    private val record: CallRecord,
    private val notification: CallNotification,
    private val id: String,
    completion: Continuation<*>?,
    kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.i("DorrezoCalls", "Call " + id + " (" + record.direction + ") handed to the phone")
        for (event in notification.events.channel) {
            Log.i("DorrezoCalls", "Call " + id + ": " + event)
        }
        if (notifier.current === notification) notifier.current = null
    }
}
