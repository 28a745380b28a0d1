/*
 * Each numbered kind maps CallStore.state to one value, skips repeats with distinctUntilChanged
 * and applies the value to MainActivity. A window flag or parameter is therefore set only when its
 * input changes. Collecting a StateFlow never completes, so every kind runs until its coroutine is
 * cancelled.
 */
package unnamed

import android.media.AudioManager
import android.os.Build
import android.view.WindowManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.dorrezo.app.MainActivity

/**
 * MainActivity's coroutines. Kind 4 runs SuspendTask kind 6 each time the activity starts, which
 * launches kinds 0 to 3 until it stops: 0 the page's colour on the screen and bars, 1 the screen
 * kept on in a call, 2 picture-in-picture entered by itself in a connected call that allows it,
 * 3 the volume keys on the call's volume in a call.
 */
class StartupCoroutine(private val activity: MainActivity, completion: Continuation<*>?, private val kind: Byte) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val state = CallStore.state
        // In the last branch, collectLatest cancels the previous block whenever started changes.
        // coroutineScope waits for the launched kind 6, so that kind runs while started stays
        // true. When started turns false it is cancelled, along with everything it launched.
        when (kind.toInt()) {
            0 -> state.map { it.page.themeColor }.distinctUntilChanged().collect { activity.applyBackgroundColor(it) }
            1 -> state.map { it.inCall() && it.page.screenAwake }.distinctUntilChanged().collect {
                if (it) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // Below API 31 this kind ends at once and sets no picture-in-picture parameters.
            2 -> if (Build.VERSION.SDK_INT >= 31) {
                state.map { it.isConnected() && it.hasRemoteId() && it.page.pipAllowed }.distinctUntilChanged()
                    .collect { activity.setPictureInPictureParams(activity.buildPipParams(it)) }
            }
            3 -> state.map { it.inCall() }.distinctUntilChanged().collect {
                activity.volumeControlStream = if (it) AudioManager.STREAM_VOICE_CALL else AudioManager.USE_DEFAULT_STREAM_TYPE
            }
            else -> activity.started.collectLatest { started ->
                if (started) coroutineScope { launch(block = SuspendTask(activity, null, 6.toByte()) as Any as suspend CoroutineScope.() -> Unit) }
            }
        }
    }
}
