package org.dorrezo.app.call

import android.Manifest
import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.ServiceInfo
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import com.antigraviti.voip_flutter.R
import org.dorrezo.app.MainActivity
import org.dorrezo.app.StartupReceiver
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
import unnamed.CallController
import unnamed.CallPhase
import unnamed.CallStore
import unnamed.PageGone
import unnamed.PageState
import unnamed.PageStateChanged
import unnamed.SessionWorker

@RunWith(RobolectricTestRunner::class)
class CallComponentsTest : CallTesting() {
    @Test
    fun declineDeclinesOnThePageAndTheServerRejectsWithRetries() {
        CallController.getInstance(app)
        server.calls["c4"] = "ringing"
        server.fail("/api/calls/c4/reject", 503)
        ring("c4")
        receive(CallActionReceiver.ACTION_DECLINE, "")
        assertEquals("c4", CallStore.state.value.incoming?.id)
        receive(CallActionReceiver.ACTION_DECLINE, "c4")
        assertNull(CallStore.state.value.incoming)
        assertTrue(page.told("decline", "c4"))
        await("the reject") { "c4" in server.rejects }
        assertEquals(2, server.requests.count { it == "POST /api/calls/c4/reject" })
    }

    @Test
    fun hangUpEndsWhatThereIsAndStopSharingStopsTheShare() {
        val controller = CallController.getInstance(app)
        ring("c5")
        receive(CallActionReceiver.ACTION_HANG_UP, "")
        assertTrue(page.told("decline", "c5"))
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, remoteId = "c6", status = CallPhase.CONNECTED)))
        CallStore.dispatch(PageGone)
        receive(CallActionReceiver.ACTION_HANG_UP, "")
        assertTrue(page.told("endLostCall", "c6"))
        assertNull(CallStore.state.value.activeCall)
        receive(CallActionReceiver.ACTION_HANG_UP, "")
        assertTrue(page.told("hangUp"))
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, remoteId = "c7", status = CallPhase.CONNECTED)))
        controller.screenConsent(Activity.RESULT_OK, Intent())
        assertTrue(controller.screenShare.allowed.value)
        receive(CallActionReceiver.ACTION_STOP_SHARING, "")
        assertFalse(controller.screenShare.allowed.value)
        assertTrue(page.told("screenStopped"))
    }

    @Test
    fun serviceShowsTheCallWithItsTypesAndStopsWhenNoCallIsLeft() {
        CallController.getInstance(app)
        ring("c8")
        val start = shadowOf(app).nextStartedService
        assertEquals(CallService::class.java.name, start.component?.className)
        val service = Robolectric.buildService(CallService::class.java, start).create().startCommand(0, 1).get()
        assertEquals(42, shadowOf(service).lastForegroundNotificationId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL, service.foregroundTypes)
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, remoteId = "c8", status = CallPhase.CONNECTED)))
        await("the call's types") {
            service.foregroundTypes == ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        }
        assertEquals(41, shadowOf(service).lastForegroundNotificationId)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, remoteId = "c8", status = CallPhase.CONNECTED, video = true)))
        await("the camera type") { service.foregroundTypes and ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA != 0 }
        CallStore.dispatch(PageStateChanged(PageState(loaded = true)))
        await("the stop") { shadowOf(service).isStoppedBySelf }
        assertEquals(0, service.notificationId)
        // Started when no call is left, it still goes to the foreground ("call ended") before it stops.
        val late = Robolectric.buildService(CallService::class.java).create().startCommand(0, 2).get()
        assertEquals(41, shadowOf(late).lastForegroundNotificationId)
        assertTrue(shadowOf(late).isStoppedBySelf)
    }

    @Test
    fun bootChecksTheSessionAndBringsTheLineUp() {
        app.getSharedPreferences("dorrezo", 0).edit().putBoolean("stay_connected", true).commit()
        CookieManager.getInstance().setCookie("https://voip.example", "dorrezo_session=s1")
        StartupReceiver().onReceive(app, Intent("android.intent.action.BOOT_COMPLETED"))
        assertNotNull(app.getSystemService(JobScheduler::class.java)!!.getPendingJob(SessionWorker.JOB_ID))
        assertEquals(CallService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun ringingScreenShowsTheCallerOverTheLockScreenAndClosesWithTheRing() {
        CallController.getInstance(app)
        ring("c9")
        val activity = Robolectric.buildActivity(IncomingCallActivity::class.java).setup().get()
        assertTrue(shadowOf(activity).showWhenLocked)
        assertEquals("Ann", activity.findViewById<TextView>(R.id.caller)!!.text.toString())
        activity.findViewById<View>(R.id.decline)!!.performClick()
        await("the screen to close") { activity.isFinishing }
        assertTrue(page.told("decline", "c9"))
        ring("c10")
        val answering = Robolectric.buildActivity(IncomingCallActivity::class.java).setup().get()
        answering.findViewById<View>(R.id.answer)!!.performClick()
        assertEquals("c10", CallStore.state.value.answering?.id)
        assertEquals(MainActivity::class.java.name, shadowOf(answering).nextStartedActivity.component?.className)
    }
}
