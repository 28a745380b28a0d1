/*
 * Fills the incoming-call screen with the ringing caller and wires Answer and Decline to
 * CallController by that caller's id. A coroutine on the activity's lifecycle scope waits until
 * CallStore shows another ringing caller or none, then closes the screen. Decline therefore closes
 * it the same way as a call that ends elsewhere.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.antigraviti.voip_flutter.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.dorrezo.app.call.IncomingCallActivity

/** The ringing screen's content: the caller, Answer and Decline; it closes when the ring ends. */
object RingingScreen {
    @JvmStatic
    fun show(activity: IncomingCallActivity, root: ViewGroup) {
        val caller = CallStore.state.value.ringingCaller()
        // With nothing ringing, nothing is inflated and the activity leaves at once.
        if (caller == null) {
            activity.finishOrMoveToBack()
            return
        }
        activity.layoutInflater.inflate(R.layout.incoming_call, root, true)
        root.findViewById<TextView>(R.id.caller)!!.text = caller.name.ifEmpty { caller.number }
        root.findViewById<TextView>(R.id.number)!!.text = caller.number
        val controller = CallController.getInstance(activity)
        root.findViewById<View>(R.id.answer)!!.setOnClickListener {
            if (controller.answerCall(caller.id)) {
                activity.startActivity(AppIntents.openApp(activity))
                activity.finish()
            }
        }
        root.findViewById<View>(R.id.decline)!!.setOnClickListener { controller.declineCall(caller.id) }
        activity.lifecycleScope.launch {
            CallStore.state.first { it.ringingCaller()?.id != caller.id }
            // A successful Answer may already have finished the activity.
            if (!activity.isFinishing) activity.finishOrMoveToBack()
        }
    }
}
