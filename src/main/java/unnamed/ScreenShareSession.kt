/*
 * Runs screen capture in two steps: grant stores the consent result and tells the page, then
 * begin, run later by ScreenShareTask, turns the stored consent into a MediaProjection. The
 * allowed flow mirrors the private sharing flag, which grant raises and end lowers. stop and clear
 * both go through end, which drops the consent and the projection. Only stop tells the page and
 * calls onStop, and only when sharing was on.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Screen sharing for the page: the capture consent, then the projection once the page has
 * acknowledged it. While it is allowed the call service also holds the projection type.
 */
class ScreenShareSession(context: Context, private val onStop: () -> Unit) {
    /** Null where the phone cannot capture its screen. */
    val projectionManager: MediaProjectionManager? = context.getSystemService(MediaProjectionManager::class.java)
    val handler: Handler? = Handler(Looper.getMainLooper())
    private val sharing = MutableStateFlow(false)
    @JvmField
    val allowed: StateFlow<Boolean> = sharing
    private var consent: Intent? = null
    private var resultCode = 0
    private var projection: MediaProjection? = null

    fun grant(resultCode: Int, data: Intent) {
        this.resultCode = resultCode
        consent = data
        sharing.value = true
        WebBridge.send("screenGranted", null, false)
    }

    /** The page acknowledged the consent, so the service holds the projection type by now. */
    fun begin() {
        // The consent is used once, so a second begin, or one after stop, returns here.
        val data = consent ?: return
        consent = null
        val started = try {
            projectionManager?.getMediaProjection(resultCode, data)
        } catch (e: RuntimeException) {
            null
        }
        // A throw and a null result end the same way, and while sharing was on the page hears
        // screenStopped before the AbortError.
        if (started == null) {
            stop()
            CallController.screenFailed("AbortError")
            return
        }
        projection = started
        started.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                stop()
            }
        }, handler)
    }

    fun stop() = end(true)

    /** Drops sharing without telling the page, once no call is left. */
    fun clear() = end(false)

    private fun end(tell: Boolean) {
        val active = sharing.value
        sharing.value = false
        consent = null
        val current = projection
        // The field is cleared before the stop call. A stop that re-enters through the projection
        // callback then finds sharing off and no projection, so the page is told only once.
        projection = null
        current?.stop()
        if (active && tell) {
            WebBridge.send("screenStopped", null, false)
            onStop()
        }
    }
}

/** Kind 1: the page acknowledged the screen consent. */
class ScreenShareTask(private val session: ScreenShareSession, private val kind: Byte) : Runnable {
    override fun run() {
        if (kind.toInt() == 1) session.begin()
    }
}
