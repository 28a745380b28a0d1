/*
 * Exercises the push path against the local server. Data messages are built as Firebase intents
 * and delivered through a newly created DorrezoMessagingService. The tests then check where each
 * one lands: the call store, the bridge's queued scripts, or a notification with a given tag and
 * id. Other tests drive PushRegistrar through registration, address replacement, failures and
 * retries, reading its state flow, its retry count and the pending_address preference. waitFor and
 * freshProcess are top-level so other test classes can reuse them. setUp restores a new-process
 * state, and tearDown disables the registrar so that no retry outlives its test.
 */
package org.dorrezo.app.push

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.CookieManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.dorrezo.app.setup.SetupActivity
import org.dorrezo.server.AppServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CallController
import unnamed.CallState
import unnamed.CallStore
import unnamed.ConnectionState
import unnamed.PolicyKind
import unnamed.PushRegistrar
import unnamed.WebBridge

/** Idles the main thread until done holds (5 s at most). */
fun waitFor(done: () -> Boolean) {
    // The 5 s deadline is wall-clock time, checked before each round. Each round runs what the
    // main looper has queued, then sleeps 10 ms so other threads can finish their work.
    val until = System.currentTimeMillis() + 5000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < until)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** No controller, no call and no page yet, as in a new process. */
fun freshProcess() {
    CallController.instance?.scope?.cancel()
    CallController.instance = null
    @Suppress("UNCHECKED_CAST")
    (CallStore::class.java.getDeclaredField("flow").apply { isAccessible = true }.get(null) as MutableStateFlow<CallState>).value = CallState()
    // Unlike the call tests' set-up, there is no page, so tests look for sent scripts in
    // WebBridge.pendingScripts.
    WebBridge.webView = null
    WebBridge.pageReady = false
    WebBridge.pendingScripts.clear()
}

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var server: AppServer
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        server = AppServer.start()
        freshProcess()
        PushRegistrar.disabled = false
        // Each test starts enabled, with an empty signed-in account and no retries counted.
        PushRegistrar.signedInAccount = ""
        PushRegistrar.retryCount = 0
        // tok-1 is the address Firebase reports. register() sends it unless an address is pending.
        FirebaseMessaging.getInstance().address = "tok-1"
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // Cancels a retry still waiting, so it cannot reach the next test.
        PushRegistrar.disabled = true
        PushRegistrar.unregister()
        FirebaseMessaging.getInstance().address = null
        PushRegistrar.prefs?.edit()?.remove("pending_address")?.commit()
        server.stop()
    }

    private fun signIn() {
        server.sessions.add("s1")
        CookieManager.getInstance().setCookie(server.base, "dorrezo_session=s1")
    }

    private fun deliver(intent: Intent) {
        // Each delivery builds and creates a new service instance and sends it one start command
        // with start id 1.
        Robolectric.buildService(DorrezoMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun push(vararg data: Pair<String, Any>) = deliver(Intent("com.google.firebase.MESSAGING_EVENT").putExtras(Bundle().apply {
        // Long values, such as google.sent_time, are put as longs and everything else as strings.
        // Any other value type fails the cast.
        for ((key, value) in data) if (value is Long) putLong(key, value) else putString(key, value as String)
    }))

    private fun register() {
        PushRegistrar.registerIfNeeded()
        // Waiting on registerJob, rather than on the state flow, returns after the attempt
        // whatever its outcome.
        waitFor { PushRegistrar.registerJob?.isCompleted == true }
    }

    @Test
    fun pushesLandWhereTheirTypeSays() {
        signIn()
        server.calls["push-c1"] = "ringing"
        // The callId is padded with spaces. The state request and the stored call both use
        // push-c1, so the id is expected to be trimmed.
        push("type" to "incoming_call", "callId" to " push-c1 ", "callerName" to "Ann", "callerPhone" to "5550100",
            "createdAt" to "1000", "expiresAt" to "6000", "google.sent_time" to System.currentTimeMillis(),
            "google.delivered_priority" to "high")
        // The state request names the channel (via=fcm) and the priority the push was delivered
        // with.
        waitFor { "GET /api/calls/push-c1/state?via=fcm&priority=high" in server.requests }
        assertEquals("push-c1", CallStore.state.value.incoming?.id)
        // ringMs is expected to be 10000, not the 5000 that separates createdAt 1000 from
        // expiresAt 6000.
        assertEquals(10000L, CallStore.state.value.incoming?.ringMs)
        push("type" to "call_cancelled", "callId" to "push-c1")
        waitFor { CallStore.state.value.incoming == null }
        push("type" to "call_move", "callId" to "push-c2", "fromKind" to "desktop")
        // call_move is not waited for. Its callMoved script, naming the desktop kind, must already
        // be queued when push returns.
        assertTrue(WebBridge.pendingScripts.any { "callMoved" in it && "desktop" in it })

        push("type" to "chat_message", "fromPhone" to "+1 (555) 010-0000", "preview" to " hi ")
        push("type" to "voice_message", "messageId" to "m7", "kind" to "video")
        push("type" to "missed_busy_call", "callId" to "push-c3", "callerPhone" to "5550100", "attemptedAt" to "1700")
        // The notification ids checked here are 46 for a missed busy call tagged by callId, 47 for
        // a chat tagged by phone, and 48 for a voice message tagged by messageId.
        waitFor { notifications.getNotification("push-c3", 46) != null }
        // The chat tag keeps only the phone's digits: "+1 (555) 010-0000" becomes 15550100000.
        val chat = notifications.getNotification("15550100000", 47)
        assertEquals("org.dorrezo.app.action.OPEN_CHAT", shadowOf(chat.contentIntent).savedIntent.action)
        assertEquals("15550100000", shadowOf(chat.contentIntent).savedIntent.getStringExtra("phone"))
        val voice = notifications.getNotification("m7", 48)
        assertEquals("m7", shadowOf(voice.contentIntent).savedIntent.getStringExtra("messageId"))
        assertEquals("org.dorrezo.app.action.OPEN_INBOX", shadowOf(voice.contentIntent).savedIntent.action)
    }

    @Test
    fun pushesThatFailTheirChecksAreDropped() {
        // No ring happened, so incoming is null and must stay null after these pushes.
        val ringing = CallStore.state.value.incoming
        // Each push breaks one check and must be dropped. They are, in order: a five-digit phone,
        // a phone with a dash, attemptedAt 0, a callId of 81 characters, and an unknown type.
        push("type" to "chat_message", "fromPhone" to "12345")
        push("type" to "missed_busy_call", "callId" to "push-c3", "callerPhone" to "555-0100", "attemptedAt" to "1700")
        push("type" to "missed_busy_call", "callId" to "push-c3", "callerPhone" to "5550100", "attemptedAt" to "0")
        push("type" to "incoming_call", "callId" to "x".repeat(81))
        push("type" to "unknown", "callId" to "push-c4")
        // A single idle lets anything posted through the main looper appear before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.none { it.channelId == "messages" || it.channelId == "calls_missed" })
        assertEquals(ringing, CallStore.state.value.incoming)
    }

    @Test
    fun newAddressIsRegisteredAndDeletedPushesRegisterAgain() {
        signIn()
        register()
        // The address Firebase reports is the one registered, so it replaces nothing.
        assertTrue(server.replaced.isEmpty())
        val version = PushRegistrar.addressVersion
        val pending = { PushRegistrar.prefs!!.getString("pending_address", null) }
        // While the server is held it answers nothing.
        synchronized(server) {
            // Handed a new address while Firebase still reports tok-1, which it replaces.
            Robolectric.buildService(DorrezoMessagingService::class.java).create().get().onNewToken("tok-2")
            // The version goes up by one and tok-2 is stored as pending before any request can be
            // answered.
            assertEquals(version + 1, PushRegistrar.addressVersion)
            assertEquals("tok-2", pending())
        }
        // pending_address is cleared only after the server has taken tok-2, and tok-1 is recorded
        // as the address it replaced.
        waitFor { pending() == null }
        assertEquals(setOf("tok-2"), server.tokens)
        assertEquals(listOf("tok-1"), server.replaced)

        // A newer address that arrives mid-flight stays pending (its own attempt then fails).
        server.fail("/api/push/register", 200, 503)
        synchronized(server) {
            PushRegistrar.registerIfNeeded()
            // The wait happens inside the lock, so the first attempt is surely in flight when
            // tok-3 arrives through the NEW_TOKEN intent.
            waitFor { PushRegistrar.state.value == ConnectionState.REGISTERING }
            deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-3"))
        }
        waitFor { PushRegistrar.state.value == ConnectionState.FAILED }
        assertEquals("tok-3", pending())

        // Pushes that Firebase dropped: the address is registered again, not removed.
        deliver(Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message_type", "deleted_messages"))
        waitFor { pending() == null }
        assertTrue("tok-3" in server.tokens)
        // unregisters counts removals, and none must have happened.
        assertEquals(0, server.unregisters)
    }

    @Test
    fun registrationOutcomes() {
        register()
        // Being signed out is an outcome, not a failure, so retryCount stays 0.
        assertEquals(ConnectionState.SIGNED_OUT, PushRegistrar.state.value)
        assertEquals(0, PushRegistrar.retryCount)

        signIn()
        server.pushEnabled = false
        register()
        assertEquals(ConnectionState.SERVER_PUSH_OFF, PushRegistrar.state.value)
        // With server push off the state is SERVER_PUSH_OFF, yet the server has still stored
        // tok-1.
        assertEquals(setOf("tok-1"), server.tokens)

        // The pending tok-3 takes precedence over Firebase's tok-1. A 503 leaves the state FAILED,
        // counts one retry and keeps tok-3 pending for the next attempt.
        PushRegistrar.prefs!!.edit().putString("pending_address", "tok-3").commit()
        server.fail("/api/push/register", 503)
        register()
        assertEquals(ConnectionState.FAILED, PushRegistrar.state.value)
        assertEquals(1, PushRegistrar.retryCount)
        assertEquals("tok-3", PushRegistrar.prefs!!.getString("pending_address", null))

        // No address at all: neither Firebase nor a pending one.
        FirebaseMessaging.getInstance().address = ""
        PushRegistrar.prefs!!.edit().remove("pending_address").commit()
        register()
        assertEquals(ConnectionState.NO_ADDRESS, PushRegistrar.state.value)
        // A missing address counts as a failed attempt too, raising retryCount to 2.
        assertEquals(2, PushRegistrar.retryCount)
    }

    @Test
    fun serverCalls() = runBlocking {
        val policy = PolicyKind.INSTANCE
        // Before signIn there is no session cookie, so the server answers 401.
        assertEquals(401, PolicyKind.callApi("GET", "/api/push/reach", null).status)
        signIn()
        server.calls["a b"] = "ringing"
        // An id containing a space is percent-encoded in the path, as the request log below shows
        // with a%20b.
        assertEquals("ringing", policy.fetchCallState("a b", ""))
        // A call id the server does not know reads as ended.
        assertEquals("ended", policy.fetchCallState("gone", ""))
        server.fail("/api/calls/a%20b/reject", 503, 429)
        // After the two listed failures, 503 and 429, the third request succeeds. The result is
        // 200 and exactly three POSTs.
        assertEquals(200, policy.rejectCall("a b").status)
        assertEquals(3, server.requests.count { it == "POST /api/calls/a%20b/reject" })
        assertEquals("declined", server.calls["a b"])
        assertEquals(404, policy.rejectCall("gone").status)
        // A 404 is not retried, so only one request is made.
        assertEquals(1, server.requests.count { it == "POST /api/calls/gone/reject" })
        assertEquals(1, policy.fetchRingSettings()!!.getInt("missed"))
        server.stop()
        // With the server stopped, the status is 0 because nothing answered.
        assertEquals(0, PolicyKind.callApi("GET", "/api/push/reach", null).status)
    }

    @Test
    fun ringsThatNeverArrivedKeepTheLineOpen() {
        signIn()
        server.calls["r1"] = "missed"
        server.calls["r2"] = "ringing"
        val prefs = app.getSharedPreferences("dorrezo", 0)
        // The line is off and the owner turned it off, so registration must leave it off.
        prefs.edit().putBoolean("stay_connected", false).putBoolean("stay_connected_off_by_owner", true).commit()
        register()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.getBoolean("stay_connected", false))

        // Once the owner flag is cleared, registration turns stay_connected on and marks it as set
        // automatically. It also posts notice 49, which opens SetupActivity.
        prefs.edit().putBoolean("stay_connected_off_by_owner", false).commit()
        PushRegistrar.registerIfNeeded()
        waitFor { prefs.getBoolean("stay_connected", false) }
        assertTrue(prefs.getBoolean("stay_connected_auto", false))
        val notice = notifications.getNotification(null, 49)
        assertEquals(SetupActivity::class.java.name, shadowOf(notice.contentIntent).savedIntent.component!!.className)
    }
}
