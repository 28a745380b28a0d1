/*
 * Owns the one WebView of the process: obtain builds and configures it once, open and showHome
 * load pages, and detach destroys it. script turns an event into a call on the page's receiver.
 * send runs that call on the main thread when the page is ready, or queues it in pendingScripts. A
 * main-frame failure sets failed, shows the activity's failure view and schedules retry with a
 * doubling delay, which onReady cancels. PageClient and ChromeClient feed page starts, errors,
 * renderer crashes, file choosers and media permission requests into this shared state.
 */
package unnamed

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import org.dorrezo.app.MainActivity
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.math.min

/**
 * The one WebView of the process and the messages to its page. The page receives each event as
 * `window.dorrezoReceive(type, payload)` and posts its own to the `DorrezoNative` listener.
 */
object WebBridge {
    const val JS_OBJECT_NAME = "DorrezoNative"
    private const val RECEIVER = "window.dorrezoReceive"

    @JvmField var webView: WebView? = null
    @JvmField var contextWrapper: MutableContextWrapper? = null
    @JvmField var activity: MainActivity? = null
    @JvmField @Volatile var failed = false
    /**
     * Volatile because send may read it from any thread; onPageStarted and fail clear it before
     * each new page.
     */
    @JvmField @Volatile var pageReady = false
    @JvmField var reloadPending = false
    @JvmField var retryCount = 0
    @JvmField var currentUrl: String? = null
    @JvmField var replyChannel: ReplyChannel? = null
    @JvmField var screenShareAvailable = Build.VERSION.SDK_INT >= 29
    @JvmField var fileCallback: ValueCallback<Array<Uri>>? = null
    @JvmField var permissionRequest: PermissionRequest? = null
    /** Scripts for the page held until it reports ready. */
    @JvmField val pendingScripts = ConcurrentLinkedDeque<String>()
    @JvmField val pendingReplies: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val retryTask = Runnable { retry() }

    /** Creates the shared WebView on first use, on the application context until an activity hosts it. */
    @JvmStatic
    fun obtain(context: Context): WebView {
        // A live view is returned as is, so the configuration below runs only when no view exists:
        // at first use or after detach.
        webView?.let { return it }
        val app = context.applicationContext
        val wrapper = MutableContextWrapper(app)
        val view = WebView(wrapper)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = false
        view.webViewClient = PageClient
        view.webChromeClient = ChromeClient
        SupportInterop.addWebMessageListener(view, JS_OBJECT_NAME, arrayOf(UrlHelper.appOrigin), WebBridge2(PageMessageHost(app)))
        contextWrapper = wrapper
        webView = view
        // A new view has no page yet, so send queues scripts until a page is marked ready.
        pageReady = false
        return view
    }

    @JvmStatic
    fun open(context: Context, url: String, resetFailed: Boolean) {
        val view = obtain(context)
        if (resetFailed) failed = false
        view.loadUrl(url)
    }

    /** Loads the home page unless an app page is already up and has not failed. */
    @JvmStatic
    fun showHome(activity: MainActivity) {
        // A fresh view's url is null and isAppUrl(null) is false, so the first call always loads
        // home.
        if (failed || !UrlHelper.isAppUrl(obtain(activity).url)) open(activity, UrlHelper.homeUrl, true)
    }

    @JvmStatic
    fun load(context: Context) = open(context, currentUrl ?: UrlHelper.homeUrl, true)

    @JvmStatic
    fun detach() {
        handler.removeCallbacks(retryTask)
        val view = webView ?: return
        webView = null
        contextWrapper = null
        replyChannel = null
        pageReady = false
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
    }

    /** The page's call for one event. */
    @JvmStatic
    fun script(type: String, payload: Any?): String {
        // Null, booleans and numbers go in as JavaScript literals; anything else, a JSONObject
        // included, is passed as a quoted string. E.g. type answer with payload c9 gives
        // ("answer","c9"), and payload 3 gives ("answer",3).
        val data = if (payload == null || payload is Boolean || payload is Number) payload.toString() else JSONObject.quote(payload.toString())
        // Guarding the call with the receiver itself makes it a no-op on a page that has not
        // defined the receiver.
        return "$RECEIVER&&$RECEIVER(${JSONObject.quote(type)},$data)"
    }

    /** True when delivered now; otherwise kept for the ready page when queue is set. */
    @JvmStatic
    fun send(type: String, payload: Any?, queue: Boolean): Boolean {
        val script = script(type, payload)
        val view = webView
        // Delivery needs both a view and a ready page. WebView calls belong on the main thread, so
        // other threads post the script. The posted lambda re-reads webView, so a view detached in
        // the meantime gets nothing.
        if (view != null && pageReady) {
            if (Looper.myLooper() == Looper.getMainLooper()) view.evaluateJavascript(script, null)
            else handler.post { webView?.evaluateJavascript(script, null) }
            return true
        }
        if (queue) pendingScripts.add(script)
        return false
    }

    @JvmStatic
    fun replyKey(callId: String, kind: String) = "$kind:$callId"

    @JvmStatic
    fun onReady() {
        failed = false
        reloadPending = false
        retryCount = 0
        handler.removeCallbacks(retryTask)
        // fail also sets loadFinished, so the flag means the load has settled, not that it
        // succeeded.
        activity?.let {
            it.loadFinished = true
            it.failureView?.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun canReload(): Boolean {
        val manager = webView?.context?.getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun fail() {
        failed = true
        reloadPending = true
        pageReady = false
        activity?.let {
            it.loadFinished = true
            it.failureView?.visibility = View.VISIBLE
        }
        handler.removeCallbacks(retryTask)
        // The delay is 2 s shifted left by the retry count, capped at 4: 2, 4, 8 and 16 s, then 32
        // s for every later attempt. The removeCallbacks just above leaves at most one retry
        // pending.
        handler.postDelayed(retryTask, 2000L shl min(retryCount, 4))
    }

    private fun retry() {
        val view = webView ?: return
        // Each attempt raises the count, whether it reloads or waits, so the next delay grows. A
        // reload that fails again comes back through onReceivedError to fail.
        retryCount++
        if (canReload()) {
            reloadPending = false
            view.loadUrl(currentUrl ?: UrlHelper.homeUrl)
        } else {
            handler.postDelayed(retryTask, 2000L shl min(retryCount, 4))
        }
    }

    private object PageClient : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
            ShareInbox.shareResponse(request.url)

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            pageReady = false
            currentUrl = url
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) fail()
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            if (view === webView) {
                // detach nulls webView before fail schedules its retry, so that retry does nothing
                // unless obtain has built a new view first.
                detach()
                fail()
            }
            // Returning true tells the WebView the crash was handled, so the app process is not
            // killed. A crash of a view that was already replaced is acknowledged the same way.
            return true
        }
    }

    private object ChromeClient : WebChromeClient() {
        override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
            val host = activity ?: return false
            fileCallback?.onReceiveValue(null)
            fileCallback = callback
            try {
                host.fileChooserLauncher.launch(params.createIntent())
            } catch (e: ActivityNotFoundException) {
                fileCallback = null
                return false
            }
            return true
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            val wanted = request.resources.mapNotNull {
                when (it) {
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                    else -> null
                }
            }
            val host = activity
            // The request is denied at once when no activity is hosting, when no resource maps to
            // a permission, or when the origin is outside the app's.
            if (host == null || wanted.isEmpty() || !UrlHelper.isAppUrl(request.origin.toString())) {
                request.deny()
                return
            }
            // Only one request waits at a time; an older one is denied before this one replaces
            // it.
            permissionRequest?.deny()
            permissionRequest = request
            host.pagePermissionsLauncher.launch(wanted.toTypedArray())
        }
    }
}
