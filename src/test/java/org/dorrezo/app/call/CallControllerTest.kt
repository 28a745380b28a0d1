package org.dorrezo.app.call

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioDeviceInfo
import android.net.Uri
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable
import org.dorrezo.app.MainActivity
import org.dorrezo.app.push.DorrezoMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToneGenerator
import unnamed.CallController
import unnamed.CallPhase
import unnamed.CallStore
import unnamed.PageMessageHost
import unnamed.PageState
import unnamed.PageStateChanged
import unnamed.RingDismissed
import unnamed.UrlHelper
import unnamed.WebBridge
import unnamed.WebBridge2

@RunWith(RobolectricTestRunner::class)
class CallControllerTest : CallTesting() {
    private fun push(callId: String, sentAt: Long) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "incoming_call")
            .putExtra("callId", callId).putExtra("callerName", "Ann").putExtra("callerPhone", "5550100")
            .putExtra("google.sent_time", sentAt)
        Robolectric.buildService(DorrezoMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun ringPushRingsAndALatePushThatIsOverOnlyLeavesAMissedCall() {
        server.calls["c1"] = "ringing"
        server.calls["c2"] = "missed"
        push("c1", System.currentTimeMillis())
        await("the ring") { CallStore.state.value.incoming?.id == "c1" && "c1" in server.reached }
        assertTrue(page.told("openCall", "c1"))
        push("c2", System.currentTimeMillis() - 60000L)
        await("the late ring's check") { shadowOf(notifications).getNotification("c2", 46) != null }
        assertEquals("c1", CallStore.state.value.incoming?.id)
        assertFalse(page.told("openCall", "c2"))
    }

    @Test
    fun ringerRingsOncePerRingAndPhaseTonesAndSpeakerFollowTheOutgoingCall() {
        val audio = addRoutes()
        val controller = CallController.getInstance(app)
        ring("c2")
        await("the ringer") { controller.ringer.active }
        assertTrue(shadowOf(controller.ringer.vibrator()).isVibrating)
        assertEquals("c2", controller.openSession?.key)
        CallStore.dispatch(RingDismissed("c2"))
        await("the ringer's end") { !controller.ringer.active }
        assertFalse(controller.ringer.vibrating)
        assertNull(controller.openSession)
        val dialing = PageState(loaded = true, remoteId = "o1", status = CallPhase.OUTGOING, phase = "dialing")
        CallStore.dispatch(PageStateChanged(dialing))
        await("the speaker") { audio.communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == 28 })
        CallStore.dispatch(PageStateChanged(dialing.copy(status = CallPhase.CONNECTED, phase = "connected")))
        await("the earpiece") { audio.communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == 25 })
    }

    @Test
    fun answerIntentAnswersOnTheLoadedPageAndATestRingIsOnlyDismissed() {
        page.loadUrl("https://voip.example/app")
        ring("c3")
        val answer = Intent(app, MainActivity::class.java).setAction("org.dorrezo.app.action.ANSWER").putExtra("callId", "c3")
        Robolectric.buildActivity(MainActivity::class.java, answer).create()
        assertTrue(page.told("answer", "c3"))
        assertEquals("c3", CallStore.state.value.answering?.id)
        ring("dorrezo-test-ring-1")
        assertFalse(CallController.getInstance(app).answerCall("dorrezo-test-ring-1"))
        assertNull(CallStore.state.value.incoming)
        assertFalse(page.told("answer", "dorrezo-test-ring-1"))
    }

    @Test
    fun aHangUpBeforeThePageIsReadyWithdrawsTheQueuedAnswer() {
        server.calls["c4"] = "ringing"
        ring("c4")
        WebBridge.pageReady = false
        val answer = Intent(app, MainActivity::class.java).setAction("org.dorrezo.app.action.ANSWER").putExtra("callId", "c4")
        Robolectric.buildActivity(MainActivity::class.java, answer).create()
        receive(CallActionReceiver.ACTION_HANG_UP, "c4")
        await("the reject") { "c4" in server.rejects }
        val ready = InvocationHandler { _, method, _ -> if (method.name == "getData") """{"type":"ready","page":"/app"}""" else arrayOfNulls<InvocationHandler>(0) }
        val reply = InvocationHandler { _, method, args -> if (method.name == "getOrCreatePeer") (args[0] as Callable<*>).call() else null }
        WebBridge2(PageMessageHost(app)).onPostMessage(page, ready, Uri.parse(UrlHelper.appOrigin), true, reply)
        assertTrue(WebBridge.pageReady)
        assertFalse(page.told("answer", "c4"))
        assertFalse(page.told("decline", "c4"))
    }

    @Test
    fun heartbeatRingWatchAndAnswerTimeout() {
        val controller = CallController.getInstance(app)
        CallStore.dispatch(PageStateChanged(PageState(loaded = true)))
        await("a heartbeat") { page.told("heartbeat", "now") }
        controller.backoff.failures = 5
        await("a slow heartbeat") { page.told("heartbeat", "slow") }
        server.calls["c9"] = "ringing"
        ring("c9")
        synchronized(server) { server.calls["c9"] = "cancelled" }
        await("the ring watch") { CallStore.state.value.incoming == null }
        assertTrue(page.told("ringEnded", "c9"))
        ring("c10")
        controller.answerCall("c10")
        await("the answer timeout") { CallStore.state.value.answering == null }
        assertNotNull(shadowOf(notifications).getNotification(null, 43))
    }

    @Test
    fun routesArePublishedAndProximityPicksTheEarpieceNearAndTheSpeakerFar() {
        val sensors = app.getSystemService(SensorManager::class.java)!!
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
        shadowOf(sensor).setMaximumRange(5f)
        shadowOf(sensors).addSensor(sensor)
        val audio = addRoutes()
        val controller = CallController.getInstance(app)
        await("the routes") { page.told("audioRoutes", "speaker") && page.told("audioRoutes", "earpiece") }
        controller.proximityEnabled = true
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, remoteId = "c11", status = CallPhase.CONNECTED)))
        assertTrue(shadowOf(sensors).hasListener(controller.proximity))
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f)).build())
        await("the earpiece") { audio.communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(5f)).build())
        await("the speaker") { audio.communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
        // The page's choice of the speaker is restored after the call falls back to the earpiece.
        controller.proximityEnabled = false
        val speaker = audio.availableCommunicationDevices.first { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
        controller.restorePreferredRoute = true
        controller.preferredRouteId = speaker.id.toString()
        audio.setCommunicationDevice(audio.availableCommunicationDevices.first { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE })
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, remoteId = "c11", status = CallPhase.CONNECTED, muted = true)))
        await("the preferred route") { audio.communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
        assertEquals(1, controller.routeRetries)
    }
}
