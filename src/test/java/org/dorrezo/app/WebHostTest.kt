/*
 * Robolectric tests of the app's web host. They cover MainActivity with the shared WebView, launch
 * intents, page messages through WebBridge2, shares, in-app updates, file picking,
 * picture-in-picture and reloads after a network loss. Each test instance starts its own AppServer
 * and a Page whose evaluateJavascript only records scripts, so told can search what the page was
 * sent. reset returns WebBridge, ShareInbox, CallController, CallStore and FileProvider's cache to
 * a known state before every test, because these outlive one test. until awaits work on other
 * threads by idling the main looper between short sleeps.
 */
package org.dorrezo.app

import android.app.Activity
import android.app.Application
import android.app.PictureInPictureParams
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.FileProvider
import com.antigraviti.voip_flutter.R
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.reflect.InvocationHandler
import java.time.Duration
import java.util.concurrent.Callable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.dorrezo.app.setup.GuideActivity
import org.dorrezo.app.setup.SetupActivity
import org.dorrezo.app.share.ShareActivity
import org.dorrezo.app.update.InstallReceiver
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.dorrezo.server.AppServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import unnamed.AppUpdater
import unnamed.CallController
import unnamed.CallPhase
import unnamed.CallState
import unnamed.CallStore
import unnamed.ContactInfo
import unnamed.PageMessageHost
import unnamed.PageState
import unnamed.PageStateChanged
import unnamed.PolicyKind
import unnamed.PushRegistrar
import unnamed.ShareInbox
import unnamed.SupportInterop
import unnamed.UrlHelper
import unnamed.WebBridge
import unnamed.WebBridge2

@RunWith(RobolectricTestRunner::class)
class WebHostTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Read when the instance is built, before reset clears CallController.instance, so it keeps
     * the controller that application start created.
     */
    private val startedController = CallController.instance
    private val server = AppServer.start()
    /**
     * Built on the application context; usePage installs it as WebBridge's view.
     */
    private val page = Page(app)

    /** A WebView that keeps every script sent to its page. */
    class Page(context: Context) : WebView(context) {
        val sent = ArrayList<String>()

        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            // Nothing runs in a page; the script is only kept.
            sent.add(script)
        }

        // Matches a script whose type argument is the quoted type followed by a comma and which
        // contains part anywhere. E.g. told("appUpdate", "failed") needs "appUpdate", and failed
        // in the same script.
        fun told(type: String, part: String = "") = sent.any { it.contains(JSONObject.quote(type) + ",") && it.contains(part) }
    }

    /** A provider of another app whose one item reports 3 GiB. */
    class HugeProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name", "_size")).apply { addRow(arrayOf("big.mp4", 3L shl 30)) }
        override fun getType(uri: Uri) = "video/mp4"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun reset() {
        // detach drops the previous test's view and cancels its retry, but it leaves the flags,
        // URL, activity and queue, so the lines below clear those.
        WebBridge.detach()
        WebBridge.failed = false
        WebBridge.reloadPending = false
        WebBridge.currentUrl = null
        WebBridge.activity = null
        WebBridge.pendingScripts.clear()
        ShareInbox.current = null
        GuideActivity.shown = true
        // Cancelling the old scope stops its coroutines from acting on the next test's state.
        CallController.instance?.scope?.cancel()
        CallController.instance = null
        @Suppress("UNCHECKED_CAST")
        (CallStore.state as MutableStateFlow<CallState>).value = CallState()
        // The same setup version is stored before every test, so activities start from one known
        // setup state.
        app.getSharedPreferences("dorrezo", 0).edit().putInt("setup_version", 3).commit()
        // FileProvider keeps each authority's roots for the process; every test has another cache directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs whatever is already due on the main looper, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the main looper's clock forward and runs delayed tasks as they fall due, such as the 4
     * s load timeout.
     */
    private fun later(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** Idles the main thread until the condition holds (background work posts back to it). */
    private fun until(condition: () -> Boolean) {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s, before giving up.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        // The error lists every script the page received, showing how far the flow got.
        throw AssertionError("timed out; the page got " + page.sent)
    }

    /**
     * A null intent gives Robolectric's default launch; setup runs create, start, resume and
     * visible.
     */
    private fun main(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun usePage() {
        // Installs the recording Page as WebBridge's view and marks it ready, so send delivers at
        // once.
        WebBridge.webView = page
        WebBridge.pageReady = true
    }

    /** A page message as the WebView hands it to the listener: the json, or bytes as an array buffer. */
    private fun post(json: String, origin: String = UrlHelper.appOrigin, mainFrame: Boolean = true, bytes: ByteArray? = null) {
        // The support library hands message objects over as InvocationHandlers, so each one is
        // built from a lambda that answers by method name. The payload reports 1 for getType and
        // returns bytes for anything else.
        val payload = InvocationHandler { _, method, _ -> if (method.name == "getType") 1 else bytes }
        // getData returns the json, getMessagePayload returns the payload handler, and any other
        // call returns an empty handler array.
        val message = InvocationHandler { _, method, _ ->
            when (method.name) { "getData" -> json; "getMessagePayload" -> payload; else -> arrayOfNulls<InvocationHandler>(0) }
        }
        // The reply handler answers only getOrCreatePeer, by calling the Callable passed to it.
        val reply = InvocationHandler { _, method, args -> if (method.name == "getOrCreatePeer") (args[0] as Callable<*>).call() else null }
        // Calls the listener directly with the chosen origin and frame flag, as the WebView would.
        WebBridge2(PageMessageHost(app)).onPostMessage(page, message, Uri.parse(origin), mainFrame, reply)
    }

    /**
     * Reports a host-lookup failure of the home page's main frame to the installed WebViewClient,
     * which makes WebBridge fail the page.
     */
    private fun mainFrameError(web: WebView) = shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(UrlHelper.homeUrl)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }, object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "offline"
    })

    @Test
    fun appStartPreparesTheProcessAndChecksTheSession() {
        // Starting the process ran the manifest's application class and its start-up work, seen
        // here in the state that work left.
        assertTrue(app is DorrezoApp)
        assertTrue(PolicyKind.startupPrepared)
        assertNotNull(startedController)
        assertNotNull(PushRegistrar.prefs)
        // The deferred task has the controller check the session: signed in, the page comes up.
        CookieManager.getInstance().setCookie("https://voip.example", "dorrezo_session=s1")
        app.getSharedPreferences("dorrezo", 0).edit().putBoolean("stay_connected", true).commit()
        // Idling runs the deferred check, which now finds the session cookie and the
        // stay-connected flag.
        idle()
        assertEquals(UrlHelper.homeUrl, shadowOf(WebBridge.webView).lastLoadedUrl)
    }

    @Test
    fun mainScreenShowsThePageItsFailureAndItsColour() {
        val activity = main()
        val web = WebBridge.webView!!
        // The shared WebView sits directly in the page container.
        assertSame(activity.requireViewById<View>(R.id.page), web.parent)
        assertEquals(UrlHelper.homeUrl, shadowOf(web).lastLoadedUrl)
        // The failure screen names the host of the app origin.
        assertEquals("voip.example", activity.requireViewById<TextView>(R.id.failure_server).text.toString())
        val failure = activity.requireViewById<View>(R.id.failure)
        // The error goes through fail, which shows the failure view.
        mainFrameError(web)
        assertEquals(View.VISIBLE, failure.visibility)
        // Retry hides the failure view at once, before any reload result arrives.
        activity.requireViewById<View>(R.id.retry).performClick()
        assertEquals(View.GONE, failure.visibility)
        // A theme colour from the page tints the root view and chooses the status-bar appearance.
        CallStore.dispatch(PageStateChanged(PageState(themeColor = "#202020")))
        idle()
        // The stored colour gains full alpha: 0xFF202020.
        assertEquals(0xFF202020.toInt(), (activity.requireViewById<View>(R.id.root).background as ColorDrawable).color)
        // For this dark colour, the light-status-bar appearance flag stays clear.
        assertEquals(0, activity.window.insetsController!!.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    }

    @Test
    fun aPageThatDoesNotLoadIn4sShowsTheFailureAndAReadyPageHidesIt() {
        val activity = main()
        val failure = activity.requireViewById<View>(R.id.failure)
        // At 3.9 s the 4 s load timeout has not fired yet.
        later(Duration.ofMillis(3900))
        assertEquals(View.GONE, failure.visibility)
        // Another 0.2 s passes the timeout with no ready page.
        later(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, failure.visibility)
        // A ready message from the app's main frame hides the failure view again.
        post("""{"type":"ready","page":"/app"}""")
        assertEquals(View.GONE, failure.visibility)
    }

    @Test
    fun launchIntentsOpenTheirPagesAndTheCoverLifts() {
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent("org.dorrezo.app.action.OPEN_CHAT").putExtra("phone", "+1 (555) 123-4567")
                .putExtra("org.dorrezo.app.extra.COVER_TITLE", "Ann")).setup()
        val activity = controller.get()
        val web = WebBridge.webView!!
        // The phone is reduced to its digits in the chat query parameter.
        assertEquals("https://voip.example/app?chat=15551234567", shadowOf(web).lastLoadedUrl)
        // Once handled, the activity's intent is swapped for a plain MAIN one.
        assertEquals(Intent.ACTION_MAIN, activity.intent.action)
        val cover = activity.coverView!!
        // The cover's third child shows the title from the cover extra.
        assertEquals("Ann", (cover.getChildAt(2) as TextView).text.toString())
        // After 5 s the cover has left the view hierarchy.
        later(Duration.ofSeconds(5))
        assertNull(cover.parent)
        // The app page is up: the inbox is only told, kept for the page until it is ready.
        controller.newIntent(Intent("org.dorrezo.app.action.OPEN_INBOX").putExtra("messageId", "m7"))
        assertTrue(WebBridge.pendingScripts.any { it.contains("\"openInbox\",\"m7\"") })
        // A view link to an app path loads in the WebView itself.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://voip.example/g/team")))
        assertEquals("https://voip.example/g/team", shadowOf(web).lastLoadedUrl)
        controller.newIntent(Intent("org.dorrezo.app.action.SETUP"))
        assertEquals(SetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Answering puts the call in the store's answering slot and queues the answer event for
        // the page.
        controller.newIntent(Intent("org.dorrezo.app.action.ANSWER").putExtra("callId", "c9"))
        assertEquals("c9", CallStore.state.value.answering!!.id)
        assertTrue(WebBridge.pendingScripts.any { it.contains("\"answer\",\"c9\"") })
    }

    @Test
    fun anIntentIsHandledOnceAndOnlyWithItsRules() {
        val chat = Intent("org.dorrezo.app.action.OPEN_CHAT").putExtra("phone", "555 123")
        // A saved state carrying the handled flag means the intent was already acted on, so only
        // home loads.
        val saved = android.os.Bundle().apply { putBoolean("dorrezo.intentHandled", true) }
        Robolectric.buildActivity(MainActivity::class.java, Intent(chat)).setup(saved)
        assertEquals(UrlHelper.homeUrl, shadowOf(WebBridge.webView).lastLoadedUrl)
        // An intent relaunched from recents is ignored the same way.
        Robolectric.buildActivity(MainActivity::class.java, Intent(chat).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup()
        assertEquals(UrlHelper.homeUrl, shadowOf(WebBridge.webView).lastLoadedUrl)
        // Fewer than 6 digits, or more than 15, open nothing.
        Robolectric.buildActivity(MainActivity::class.java, Intent(chat).putExtra("phone", "12345")).setup()
        // 5 and 16 digits lie just outside that range.
        Robolectric.buildActivity(MainActivity::class.java, Intent(chat).putExtra("phone", "1234567890123456")).setup()
        assertEquals(UrlHelper.homeUrl, shadowOf(WebBridge.webView).lastLoadedUrl)
        // An app-origin link to the admin path is not opened; home stays loaded.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://voip.example/admin"))).setup()
        assertEquals(UrlHelper.homeUrl, shadowOf(WebBridge.webView).lastLoadedUrl)
    }

    @Test
    fun pictureInPictureInAConnectedCallThatAllowsIt() {
        // Robolectric's package manager must declare the picture-in-picture feature first.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        usePage()
        val activity = main()
        // Entry is refused until a connected call allows it.
        assertFalse(activity.tryEnterPictureInPicture())
        // A connected call with a remote id and pipAllowed is the state that permits entry.
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, status = CallPhase.CONNECTED, remoteId = "c1", pipAllowed = true)))
        idle()
        assertTrue(activity.tryEnterPictureInPicture())
        assertTrue(activity.isInPictureInPictureMode)
        // The page hears of the change with payload true.
        assertTrue(page.told("pictureInPicture", "true"))
    }

    /** The system refuses picture-in-picture. */
    @Implements(Activity::class)
    class RefusingPip : ShadowActivity() {
        /**
         * Returning false is how the platform reports a refused entry.
         */
        @Implementation
        override fun enterPictureInPictureMode(params: PictureInPictureParams) = false
    }

    @Test
    @Config(shadows = [RefusingPip::class])
    fun aRefusedPictureInPictureIsToldAgain() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        usePage()
        val activity = main()
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, status = CallPhase.CONNECTED, remoteId = "c1", pipAllowed = true)))
        assertFalse(activity.tryEnterPictureInPicture())
        assertTrue(page.told("pictureInPicture", "true"))
        // The page first hears true, then false once the system refuses, so it ends in the right
        // state.
        assertTrue(page.told("pictureInPicture", "false"))
    }

    @Test
    fun pageMessagesReachTheirHandlers() {
        val activity = main()
        usePage()
        // The page starts not ready with a script already queued, so the ready message has to
        // flush it.
        WebBridge.pageReady = false
        WebBridge.pendingScripts.add("queued()")
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, status = CallPhase.CONNECTED, remoteId = "c1")))
        post("""{"type":"ready","page":"/app"}""")
        assertTrue(WebBridge.pageReady)
        // The queued script goes out first, ahead of the events sent on ready.
        assertEquals("queued()", page.sent[0])
        assertTrue(page.told("network"))
        // Ready also sends the network state and, since c1 is connected in the store, asks the
        // page to resume that call.
        assertTrue(page.told("resumeCall", "c1"))
        // A state message updates the store's page phase, signs PushRegistrar in as u1 and sets
        // the sync key to user/session.
        post("""{"type":"state","ready":true,"authenticated":true,"userId":"u1","sessionId":"s1","phase":"connected","callId":"c1"}""")
        assertEquals(CallPhase.CONNECTED, CallStore.state.value.page.status)
        assertEquals("u1", PushRegistrar.signedInAccount)
        assertEquals("u1/s1", CallController.getInstance(app).lastSyncKey)
        post("""{"type":"clipboard-write","text":"hello"}""")
        assertEquals("hello", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // A clipboard read is answered with a clipboardText event that holds the text.
        post("""{"type":"clipboard-read","token":"t1"}""")
        assertTrue(page.told("clipboardText", "hello"))
        post("""{"type":"open-setup"}""")
        assertEquals(SetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The space in the file name becomes an underscore in the cached copy, which goes out
        // through a chooser.
        post("""{"type":"share-file","mime":"image/png","name":"my photo.png","data":"AQID"}""")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(File(app.cacheDir, "shared/my_photo.png").isFile)
        // reconnecting counts as one failure in the controller's backoff.
        post("""{"type":"reconnecting"}""")
        assertEquals(1, CallController.getInstance(app).backoff.failures)
        // page-gone marks the page as not loaded in the store.
        post("""{"type":"page-gone"}""")
        assertFalse(CallStore.state.value.page.loaded)
    }

    @Test
    fun pageMessagesOnlyFromTheAppsMainFrameWithinTheLimits() {
        usePage()
        val state = """{"type":"state","phase":"connected","callId":"c1"}"""
        // All three of these are dropped: one from a foreign origin, one from a subframe, and one
        // made oversized by an 8200-character call id.
        post(state, origin = "https://other.example")
        post(state, mainFrame = false)
        post(state.replace("c1", "c".repeat(8200)))
        // A WebView that passes array buffers: one from a subframe is dropped like the rest.
        val glue = SupportInterop::class.java.getDeclaredField("factory\$delegate").apply { isAccessible = true }.get(null)
        // The support library's feature lookup sits in a lazy delegate; replacing its cached value
        // makes the lookup report array-buffer support.
        val value = glue.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        val before = value.get(glue)
        value.set(glue, SupportInterop.castTo(WebViewProviderFactoryBoundaryInterface::class.java, InvocationHandler { _, _, _ -> arrayOf("WEB_MESSAGE_ARRAY_BUFFER") }))
        try {
            post(state, mainFrame = false, bytes = byteArrayOf(1))
        } finally {
            // The original factory is put back even if post throws, so later tests see the real
            // features.
            value.set(glue, before)
        }
        // None of the four messages changed the phase.
        assertEquals(CallPhase.IDLE, CallStore.state.value.page.status)
        // The same state from the app's main frame is applied.
        post(state)
        assertEquals(CallPhase.CONNECTED, CallStore.state.value.page.status)
    }

    @Test
    fun aShareReachesThePageAndIsServedThenDeleted() {
        val uri = Uri.parse("content://com.other.files/photo")
        // Robolectric serves these three bytes for the foreign content URI.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val share = Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, " hi ")).setup().get()
        // ShareActivity finishes itself once its copy is done.
        until { share.isFinishing }
        val payload = ShareInbox.current!!
        // The text extra arrives trimmed.
        assertEquals("hi", payload.text)
        // No page is ready, so the share event waits in the queue.
        assertTrue(WebBridge.pendingScripts.any { it.contains("\"share\"") && it.contains(payload.id) })
        assertEquals(MainActivity::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)
        val web = WebBridge.obtain(app)
        val file = payload.files[0] as unnamed.SharedFile
        // The WebViewClient answers a request to the share path from the cached copy rather than
        // from the network.
        val response = shadowOf(web).webViewClient.shouldInterceptRequest(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://voip.example/__share/" + file.id + "/shared-1")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })!!
        assertEquals("image/png", response.mimeType)
        assertEquals("attachment", response.responseHeaders["Content-Disposition"])
        assertEquals("nosniff", response.responseHeaders["X-Content-Type-Options"])
        assertEquals(listOf(1, 2, 3), response.data.readBytes().map { it.toInt() })
        // share-done forgets the share and deletes its cached copy.
        post("""{"type":"share-done","id":"${payload.id}"}""")
        assertNull(ShareInbox.current)
        assertFalse(File(app.cacheDir, "inbox/" + payload.id).exists())
    }

    @Test
    fun aShareOverTwoGibOrWithNothingIsRefused() {
        // Registers HugeProvider under a foreign authority, so the share names a 3 GiB item.
        Robolectric.buildContentProvider(HugeProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.other.big"; packageName = "com.other" })
        val big = Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.other.big/1"))).setup().get()
        until { big.isFinishing }
        // The oversized share ends in a toast, and nothing is handed on.
        assertEquals(app.getString(R.string.share_too_large), ShadowToast.getTextOfLatestToast())
        // A URI into the app's own file provider counts as nothing to share.
        val own = Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + app.packageName + ".files/shared/x"))).setup().get()
        until { own.isFinishing }
        assertEquals(app.getString(R.string.share_nothing), ShadowToast.getTextOfLatestToast())
        assertNull(ShareInbox.current)
    }

    @Test
    fun anUpdateGoesThroughItsPhasesToTheInstall() {
        usePage()
        // 200,000 bytes counting up and wrapping as bytes do.
        val apk = ByteArray(200_000) { it.toByte() }
        // The server offers versionCode 26, above the 25 that ReleaseLookup compares against.
        server.release(26, "1.22.0", apk)
        // Package installs are allowed, so the flow need not stop to ask.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        post("""{"type":"install-update"}""")
        // The install request starts a job that AppUpdater exposes.
        val job = AppUpdater.runningTask!!
        until { !job.isActive }
        for (phase in listOf("checking", "downloading", "installing")) assertTrue(phase, page.told("appUpdate", phase))
        // The inner quote is escaped because the progress payload is JSON that script quotes once
        // more.
        assertTrue(page.told("appUpdate", "percent\\\":100"))
        // Exactly one install session was opened.
        val session = app.packageManager.packageInstaller.mySessions.single()
        // The version being installed is kept in its own preference file.
        assertEquals(26, app.getSharedPreferences("dorrezo_update", 0).getInt("pending_code", 0))
        shadowOf(app.packageManager.packageInstaller).setSessionSucceeds(session.sessionId)
        idle()
        // The session succeeds and the install receiver gets the success status, after which the
        // page hears done.
        InstallReceiver().onReceive(app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        assertTrue(page.told("appUpdate", "done"))
    }

    @Test
    fun anUpdateFailsOnAFailedLookupWithoutANewerReleaseOrOnABrokenDownloadOrWaitsOutACall() {
        usePage()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // A lookup answered with 503 throws, which the page sees as failed rather than as no newer
        // version.
        server.fail("/api/app/release", 503)
        post("""{"type":"install-update"}""")
        until { !AppUpdater.runningTask!!.isActive }
        assertTrue(page.told("appUpdate", "failed"))
        assertFalse(page.told("appUpdate", "no newer version"))
        post("""{"type":"install-update"}""")
        until { !AppUpdater.runningTask!!.isActive }
        assertTrue(page.told("appUpdate", "no newer version"))
        server.release(26, "1.22.0", ByteArray(1000))
        // The download answers 503, and the failure names the exception's class, IOException.
        server.fail("/downloads/app-26.apk", 503)
        post("""{"type":"install-update"}""")
        until { !AppUpdater.runningTask!!.isActive }
        assertTrue(page.told("appUpdate", "IOException"))
        // During a connected call the update waits instead of installing.
        CallStore.dispatch(PageStateChanged(PageState(loaded = true, status = CallPhase.CONNECTED, remoteId = "c2")))
        assertTrue(CallStore.state.value.inCall())
        post("""{"type":"install-update"}""")
        until { page.told("appUpdate", "waiting") }
        // A loaded page with the default phase ends the call and releases the wait.
        CallStore.dispatch(PageStateChanged(PageState(loaded = true)))
        // Each round moves the clock 4 s, so delayed steps in the flow fall due.
        until { later(Duration.ofSeconds(4)); !AppUpdater.runningTask!!.isActive }
        assertTrue(page.told("appUpdate", "installing"))
    }

    @Test
    fun pickedFilesAreCopiedIntoTheCache() {
        val activity = main()
        val web = WebBridge.webView!!
        var handed: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        // The chooser is accepted because an activity hosts the WebView; the lambda records what
        // the page is handed.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, { handed = it }, params))
        // A copy left from an earlier day, in its own directory.
        val old = File(app.cacheDir, "shared/picked/1-0").apply { mkdirs() }
        File(old, "old.txt").writeText("old")
        // Dated two days back, so the cleanup that comes with a new pick removes it.
        old.setLastModified(System.currentTimeMillis() - 2 * 86_400_000L)
        val picked = Uri.parse("content://com.other.files/doc")
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream("text".toByteArray()))
        // The chooser's result is the picked foreign URI.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        until { handed != null }
        // The page is handed a URI from the app's own file provider, not the foreign one.
        assertEquals(app.packageName + ".files", handed!![0].authority)
        assertEquals("text", app.contentResolver.openInputStream(handed!![0])!!.reader().readText())
        assertFalse(old.exists())
    }

    @Test
    fun aNetworkChangeReloadsAFailedPage() {
        main()
        val web = WebBridge.webView!!
        // The failed page's URL becomes WebBridge's current URL.
        shadowOf(web).webViewClient.onPageStarted(web, "https://voip.example/app?inbox=1", null)
        mainFrameError(web)
        // Loading a blank page first makes the reload visible as a change of the last URL.
        web.loadUrl("about:blank")
        val network = ShadowNetwork.newInstance(7)
        val watcher = CallController.getInstance(app).connectivity
        // Losing and then regaining a network through the controller's connectivity callback
        // brings the reload.
        watcher.onLost(network)
        idle()
        watcher.onAvailable(network)
        idle()
        assertEquals("https://voip.example/app?inbox=1", shadowOf(web).lastLoadedUrl)
        // The reload clears reloadPending.
        assertFalse(WebBridge.reloadPending)
    }
}
