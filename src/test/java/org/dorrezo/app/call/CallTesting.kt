/*
 * Gives each call test a clean shared world. The constructor cancels and drops any previous call
 * controller and service, empties the call store, signs a session into a newly started local
 * server, and installs a recording WebView as the bridge's ready page. Tests then drive calls
 * through the store or the action receiver and check which scripts the page was sent. Helpers ring
 * a call, fake two audio routes and step the main looper until a condition holds. finish stops
 * this instance's server after each test.
 */
package org.dorrezo.app.call

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.dorrezo.server.AppServer
import org.json.JSONObject
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.util.ReflectionHelpers
import unnamed.CallController
import unnamed.CallState
import unnamed.CallStore
import unnamed.CallerInfo
import unnamed.RingStarted
import unnamed.WebBridge

/** The call tests' set-up: a fresh call store and page, and the server stand-in with a session. */
open class CallTesting {
    val app: Application = RuntimeEnvironment.getApplication()
    val server: AppServer = AppServer.start()
    val page = Page(app)
    val notifications: NotificationManager = app.getSystemService(NotificationManager::class.java)!!

    /** The page's WebView, ready, keeping every message sent to it. */
    class Page(context: Context) : WebView(context) {
        /**
         * Every script passed to evaluateJavascript is kept, in order. Nothing is run and the
         * result callback is never invoked.
         */
        val sent = ArrayList<String>()

        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            sent.add(script)
        }

        /**
         * A script counts as told when it contains the JSON-quoted type followed by a comma. For
         * example, told("ended") matches a script containing ("ended",. If a payload is given,
         * that text must also appear somewhere in the same script.
         */
        fun told(type: String, payload: String? = null) = sent.any {
            it.contains("(" + JSONObject.quote(type) + ",") && (payload == null || it.contains(payload))
        }
    }

    init {
        // The old controller's scope is cancelled before the controller is dropped, so its
        // coroutines cannot keep writing into the store that is reset next.
        CallController.instance?.scope?.cancel()
        CallController.instance = null
        CallService.instance = null
        @Suppress("UNCHECKED_CAST")
        val flow = CallStore::class.java.getDeclaredField("flow").apply { isAccessible = true }.get(null)
        (flow as MutableStateFlow<CallState>).value = CallState()
        server.sessions.add("s1")
        // The cookie carries the same session that was added to server.sessions, so the app's
        // requests are seen as signed in.
        CookieManager.getInstance().setCookie(server.base, "dorrezo_session=s1")
        WebBridge.webView = page
        // The page is marked as loaded, not failed, and any scripts queued by an earlier test are
        // cleared.
        WebBridge.pageReady = true
        WebBridge.failed = false
        WebBridge.pendingScripts.clear()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO)
        ShadowToneGenerator.reset()
    }

    @After
    fun finish() {
        CallController.instance?.scope?.cancel()
        server.stop()
    }

    /**
     * Only the id varies between tests; the caller's name, phone and the 45000L value are fixed.
     */
    fun ring(id: String) = CallStore.dispatch(RingStarted(CallerInfo(id, "Ann", "5550100", 45000L)))

    fun receive(action: String, callId: String) =
        CallActionReceiver().onReceive(app, Intent(action).putExtra("callId", callId))

    /** An earpiece and a speaker to route the call to. */
    fun addRoutes(): AudioManager {
        val audio = app.getSystemService(AudioManager::class.java)!!
        val devices = listOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).map { type ->
            AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
                // The builder gives every device id 0.
                val port = ReflectionHelpers.getField<Any>(it, "mPort")
                ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(port, "mHandle"), "mId", type)
            }
        }
        shadowOf(audio).setAvailableCommunicationDevices(devices)
        return audio
    }

    /** Runs the main looper, and its clock, until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        // There are at most 800 rounds of 100 ms of looper time, which is 80 s of simulated clock.
        // Each round also sleeps 2 ms of real time so work on other threads can move on.
        repeat(800) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(2)
        }
        throw AssertionError("Timed out waiting for $what")
    }
}
