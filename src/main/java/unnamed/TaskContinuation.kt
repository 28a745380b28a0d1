/*
 * Runs one coroutine step chosen by kind. Kind 21 runs a suspend block and settles a ResultJob
 * with its outcome. Any other kind hands the push held in first to the CallController held in
 * second. A push becomes a ring, a ring's end, a page event, a missed-call notice or, through
 * showMessage, a message notification. The three slots are untyped, so each branch casts them.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.antigraviti.voip_flutter.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.dorrezo.app.MainActivity
import org.json.JSONObject

/** A suspend step launched from Java; kind 3 hands a parsed push to the call controller. */
class TaskContinuation(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    completion: Continuation<*>?,
    @JvmField val kind: Byte
) : suspend (CoroutineScope) -> Unit {
    /** Kind 21 (SuspendTask kind 7): runs the block and completes the job with its value or failure. */
    constructor(job: ResultJob, block: Any?, completion: Continuation<*>?, kind: Byte) : this(job, block, null, completion, kind)

    override suspend fun invoke(p1: CoroutineScope) {
        // runCatching turns a throw from the block into completeExceptionally, so the job is
        // settled either way; third is never read on this path.
        if (kind.toInt() == 21) {
            @Suppress("UNCHECKED_CAST")
            runCatching { (second as suspend CoroutineScope.() -> Any?)(p1) }
                .fold({ (first as ResultJob).complete(it) }, { (first as ResultJob).completeExceptionally(it) })
            return
        }
        val controller = second as CallController
        // With no else branch, a push of any other type does nothing. Chat notices use id 47
        // tagged by phone, and voice or video notices use id 48 tagged by message id, so a newer
        // notice for the same chat or message replaces the older one. An empty display name shows
        // the phone instead.
        when (val push = first) {
            is IncomingCallPush -> controller.onRingPush(push.call, third as PushPriority, push.sentAtMs)
            is CallCancelledPush -> CallController.ringEnded(push.callId, push.reason)
            is CallMovedPush -> WebBridge.send(
                "callMoved",
                JSONObject().put("callId", push.callId).put("peerName", push.peerName).put("fromName", push.fromName),
                true,
            )
            is MissedBusyCallPush -> controller.notifications.showMissed(CallerInfo(push.callId, push.callerName, push.callerPhone, 0L))
            is ChatMessagePush -> showMessage(
                controller, push.phone, push.displayName.ifEmpty { push.phone }, push.preview, 47,
                Intent().setAction("org.dorrezo.app.action.OPEN_CHAT").putExtra("phone", push.phone),
            )
            is VoiceMessagePush -> showMessage(
                controller, push.messageId, push.displayName.ifEmpty { push.phone },
                controller.context.getString(if (push.isVideo) R.string.video_message else R.string.voice_message), 48,
                Intent().setAction("org.dorrezo.app.action.OPEN_INBOX").putExtra("messageId", push.messageId),
            )
        }
    }

    /** A message notice, one per tag, that opens MainActivity with the given action. */
    private fun showMessage(controller: CallController, tag: String, title: String, text: String, id: Int, open: Intent) {
        val notifications = controller.notifications
        // Without permission to notify, nothing is built, not even the channel.
        if (!notifications.canNotify()) return
        val context = notifications.context
        // Re-creating a channel that already exists keeps its importance and the user's settings,
        // so this runs for every message.
        notifications.manager.createNotificationChannel(
            NotificationChannel("messages", context.getString(R.string.channel_messages), NotificationManager.IMPORTANCE_HIGH)
        )
        // NEW_TASK allows the start from a context that may not be an activity; SINGLE_TOP reuses
        // a MainActivity already on top.
        open.setClass(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The PendingIntent code differs per id and tag; e.g. id 47 with a tag hash of 5 gives 47
        // * 31 + 5 = 1462.
        val notification = NotificationCompat.Builder(context, "messages")
            .setSmallIcon(R.drawable.ic_stat_call)
            .setColor(context.getColor(R.color.brand))
            .setContentTitle(title.ifEmpty { context.getString(R.string.app_name) })
            .setContentText(text)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(notifications.pendingIntent(open, id * 31 + tag.hashCode()))
            .build()
        notifications.notify(tag, id, notification)
    }
}
