/*
 * Keeps the call state in CallStore in step with the web page, the foreground call service,
 * notifications, wake locks, audio routing and the proximity sensor. One shared instance comes
 * from getInstance. Its init block starts collectors on the main dispatcher that re-render on each
 * state change, republish audio routes, switch the proximity sensor, report network changes and
 * run a heartbeat. Ring pushes enter through onRingPush, which rings at once or passes late pushes
 * to onLateRingPush to ask the server first. Answer, decline and hang-up dispatch store actions
 * and forward commands to the page through WebBridge, and updateService skips service work while
 * the derived ServiceSpec is unchanged.
 */
package unnamed

import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.webkit.CookieManager
import androidx.core.app.NotificationCompat

import com.antigraviti.voip_flutter.R

import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.dorrezo.app.call.CallService
import org.json.JSONArray
import org.json.JSONObject

/**
 * Coordinates the call state with the page, the call service, its notifications,
 * the audio routes and the proximity sensor.
 */
class CallController(@JvmField val context: Context) {
    /**
     * The SupervisorJob keeps one failing collector or launched task from cancelling the others.
     * Main.immediate runs work at once when the caller is already on the main thread.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    @JvmField
    val settings = CallSettings(context)
    @JvmField
    val ringer = RingerController(context)
    @JvmField
    val ringTimer = RingTimer()
    /**
     * The locks are built once from the application context. Each is not reference-counted, so a
     * single release undoes any number of acquires. A missing system service leaves the matching
     * field null.
     */
    @JvmField
    val locks = CallLocks().apply {
        val appContext = context.applicationContext
        val power = appContext.getSystemService(PowerManager::class.java)
        powerManager = power
        audioManager = appContext.getSystemService(AudioManager::class.java)
        callLock = power?.newWakeLock(1, "dorrezo:call")?.apply { setReferenceCounted(false) }
        ringLock = power?.newWakeLock(805306378, "dorrezo:ring")?.apply { setReferenceCounted(false) }
        // Not every device can switch the screen off by proximity
        proximityLock = power?.takeIf { it.isWakeLockLevelSupported(32) }
            ?.newWakeLock(32, "dorrezo:proximity")
            ?.apply { setReferenceCounted(false) }
        val wifi = appContext.getSystemService(WifiManager::class.java)
        // The Wi-Fi lock mode depends on whether the SDK level is at least 29.
        wifiLock = wifi?.createWifiLock(if (Build.VERSION.SDK_INT >= 29) 4 else 3, "dorrezo:call")
            ?.apply { setReferenceCounted(false) }
        keyguardManager = appContext.getSystemService(KeyguardManager::class.java)
    }
    val pushTokens = PushTokens(context, scope, settings, this)
    @JvmField
    val screenShare = ScreenShareSession(context) { }
    @JvmField
    val notifications = CallNotifications(context)
    @JvmField
    val backoff = ReconnectBackoff()
    /**
     * A connectivity change triggers two callbacks: the first runs checkSession and the second
     * runs refreshService.
     */
    val connectivity = ConnectivityWatcher(context, { checkSession() }, { refreshService() })
    /**
     * Built on first use. The init collector reads it, so it already exists once construction
     * ends.
     */
    val audioRouter: AudioRouter by lazy { AudioRouter(context) }
    val proximity = ProximitySensor(context) { near -> onProximity(near) }

    var proximityEnabled = false
    @JvmField
    var lastServiceSpec: ServiceSpec? = null
    @JvmField
    var serviceStarting = false
    @JvmField
    var callStartedAt = 0L
    /**
     * Starts as an empty string, not null.
     */
    @JvmField
    var lastCallId: String? = ""
    var ringWatchJob: Job? = null
    var ringTimeoutJob: Job? = null
    var sessionJob: Job? = null
    var speakerOn = false
    var ringCount = 0
    var lastRoutesJson = ""
    @JvmField
    var restorePreferredRoute = false
    @JvmField
    var preferredRouteId = ""
    @JvmField
    var routeRetries = 0
    var routeVersion = 0
    var ringing = false
    var muted = false
    var answerTimeoutJob: Job? = null
    /**
     * Holds the ids whose late-push server check is still running, so a second push for the same
     * call cannot start a parallel check.
     */
    val inFlightRings = LinkedHashSet<String>()
    var answeredAt = 0L
    var lastPageState = ""
    var pendingAnswerId: String? = null
    /** Speaker while an outgoing call is pending (RenderAction). */
    @JvmField
    var outgoingSpeaker = false
    @JvmField
    var callActive = false
    @JvmField
    var attempts = 0
    @JvmField
    var screenOn = false
    /** The previous render's inCall. */
    @JvmField
    var wasInCall = false
    @JvmField
    var connectedCallKey = ""
    @JvmField
    val notifier = CallNotifier(context, scope)
    @JvmField
    var ringSession: ActiveJobHolder? = null
    @JvmField
    var openSession: ActiveJobHolder? = null
    @JvmField
    var pendingSession: ActiveJobHolder? = null
    @JvmField
    var sessionState: ActiveJobHolder? = null
    var lastSyncAt = 0L
    var lastSyncKey = ""
    /**
     * Seeded from the current state, so reportNetwork(false) does nothing until the connectivity
     * state really differs.
     */
    private var lastNetwork = connectivity.state

    init {
        // Each state emission is rendered through RenderAction with this controller.
        scope.launch { CallStore.state.collect { RenderAction(this@CallController, 0).invoke(it, null) } }
        scope.launch { screenShare.allowed.collect { refreshService() } }
        scope.launch { audioRouter.changes.collect { publishAudioRoutes(false) } }
        // A second collector of the same state, so the sensor is registered or unregistered as
        // calls start and end.
        scope.launch { CallStore.state.collect { updateProximitySensor() } }
        scope.launch { connectivity.changes.collect { reportNetwork(false) } }
        // The loop never returns. It stops only when the scope is cancelled.
        scope.launch { runHeartbeat() }
    }

    /**
     * Acts only while the store's answering call has this id. Any other id is ignored.
     */
    fun dropAnsweredCall(callId: String, timedOut: Boolean) {
        val answering = CallStore.state.value.answering
        if (answering?.id != callId) return
        if (timedOut) {
            Log.w("DorrezoCalls", "The page did not join the answered call in time")
        }
        CallStore.dispatch(AnswerDropped(callId))
        // Decline on the page unless it still owes a reply to the answer; that queued answer is withdrawn
        if (!WebBridge.pendingReplies.remove(WebBridge.replyKey(callId, "answer"))) {
            WebBridge.send("decline", callId, false)
        } else {
            WebBridge.pendingScripts.remove(WebBridge.script("answer", callId))
        }
        // Test rings never reach the server.
        if (!callId.startsWith("dorrezo-test-ring-")) {
            scope.launch { PolicyKind.INSTANCE.rejectCall(callId) }
        }
        // Only a timeout posts a notice. The fixed id 43 makes a later notice replace an earlier
        // one, and nothing is posted when notifications are not allowed.
        if (timedOut) {
            val text = context.getString(R.string.call_not_connected)
            val notificationContext = notifications.context
            if (notifications.canNotify()) {
                val notification = NotificationCompat.Builder(notificationContext, "calls_missed")
                    .setSmallIcon(R.drawable.ic_stat_missed)
                    .setContentTitle(notificationContext.getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(notifications.pendingIntent(AppIntents.openApp(notificationContext), 3))
                    .build()
                notifications.notify(null, 43, notification)
            }
        }
    }

    /**
     * Returns false for a test ring, which is only dismissed, and true otherwise. When the app
     * page is already loaded at /app and the bridge has not failed, the answer goes straight to
     * the page. Otherwise the page is reloaded with the call id in its query, and the answer is
     * sent again. If a send fails, the reply key is recorded, so dropAnsweredCall can tell that
     * the answer is still owed.
     */
    fun answerCall(callId: String): Boolean {
        if (callId.startsWith("dorrezo-test-ring-")) {
            CallStore.dispatch(RingDismissed(callId))
            return false
        }
        CallStore.dispatch(CallAnswered(callId))
        val view = WebBridge.obtain(context)
        if (UrlHelper.isAppUrl(view.url)) {
            val url = view.url
            val path = if (url != null) Uri.parse(url).path else null
            // The loaded app page can answer in place
            if (path == "/app" && !WebBridge.failed) {
                if (!WebBridge.send("answer", callId, true)) WebBridge.pendingReplies.add(WebBridge.replyKey(callId, "answer"))
                return true
            }
        }
        // Cleared before reloading, so a later answer can use the in-place path once the page is
        // up.
        WebBridge.failed = false
        // The id is URL-encoded so reserved characters survive the query string.
        view.loadUrl("https://voip.example/app?call=" + URLEncoder.encode(callId, "UTF-8"))
        if (!WebBridge.send("answer", callId, true)) WebBridge.pendingReplies.add(WebBridge.replyKey(callId, "answer"))
        return true
    }

    /**
     * The ring is dismissed locally first. For a test ring nothing else happens.
     */
    fun declineCall(callId: String) {
        CallStore.dispatch(RingDismissed(callId))
        if (callId.startsWith("dorrezo-test-ring-")) return
        WebBridge.send("decline", callId, false)
        scope.launch { PolicyKind.INSTANCE.rejectCall(callId) }
    }

    /**
     * Requires calls to be enabled in settings and a WebView to exist. Then it refuses only a
     * loaded page with an empty account, or the /login path. A page that has not loaded yet, with
     * any other path, counts as able to receive.
     */
    fun canReceiveCalls(): Boolean {
        if (settings.isEnabled() && WebBridge.webView != null) {
            val page = CallStore.state.value.page
            return !(page.loaded && page.account.length == 0 || page.path == "/login")
        }
        return false
    }

    /**
     * Order matters. A ringing call is declined and nothing else runs. An answering call is
     * dropped without the timeout notice and the method goes on. An active call that is no longer
     * live is ended locally, and the page gets endLostCall. Every other case, the answering one
     * included, ends with a plain hangUp to the page.
     */
    fun hangUp() {
        val state = CallStore.state.value
        val ringingCall = state.ringingCaller()
        if (ringingCall != null) {
            declineCall(ringingCall.id)
            return
        }
        val answering = state.answering
        if (answering != null) {
            dropAnsweredCall(answering.id, false)
        }
        val activeCall = state.activeCall
        if (activeCall != null) {
            val callId = activeCall.id
            if (!state.isActiveCallLive()) {
                CallStore.dispatch(LostCallEnded(callId))
                WebBridge.send("endLostCall", callId, true)
                return
            }
        }
        WebBridge.send("hangUp", null, false)
    }

    /**
     * Every 12 s, and only while the app is in the background with the page loaded, a mode is sent
     * to the page. A connected state resets the backoff and sends NOW. Fewer than five failures
     * also sends NOW. Five or more failures sends SLOW, or WAIT while the time since the last
     * failure is still below the wait.
     */
    suspend fun runHeartbeat() {
        while (true) {
            delay(12000L)
            val state = CallStore.state.value
            if (!state.foreground && state.page.loaded) {
                val now = SystemClock.elapsedRealtime()
                var mode = HeartbeatMode.NOW
                if (state.isConnected()) {
                    backoff.failures = 0
                    backoff.lastFailureAt = null
                } else if (backoff.failures >= 5) {
                    val lastFailureAt = backoff.lastFailureAt
                    mode = HeartbeatMode.SLOW
                    if (lastFailureAt != null) {
                        val elapsed = now - lastFailureAt
                        val failures = backoff.failures
                        // Doubles from 5 s for each failure past the fifth, at most 30 s
                        val wait = if (failures < 5) 0L else minOf(5000L shl minOf(failures - 5, 10), 30000L)
                        // Example: seven failures give 5000 shl 2 = 20000 ms. Eight failures give
                        // 40000, which is capped at 30000 ms.
                        if (elapsed < wait) {
                            mode = HeartbeatMode.WAIT
                        }
                    }
                }
                WebBridge.send("heartbeat", mode.key, false)
            }
        }
    }

    /**
     * Polls the server every 7.5 s while the loaded page is in the background, otherwise every 2.5
     * s. The ringing call is checked after each fetch, so a result for a call that stopped ringing
     * is dropped. A null server state keeps the loop going, and any non-ringing state ends the
     * ring.
     */
    suspend fun watchRing(callId: String) {
        while (true) {
            val page = CallStore.state.value.page
            delay(if (page.loaded && page.background) 7500L else 2500L)
            val serverState = PolicyKind.INSTANCE.fetchCallState(callId, "")
            if (CallStore.state.value.ringingCaller()?.id != callId) return
            if (serverState != null && serverState !in CallStates.ringing) {
                ringEnded(callId, serverState)
                return
            }
        }
    }

    /**
     * The standby kind always uses notification id 45, with a foreground type chosen by SDK level.
     * Other kinds go to updateNotification with the id from notificationIdFor. A false result
     * makes updateService post a plain notification instead.
     */
    fun updateForeground(
        service: CallService,
        spec: NotificationSpec,
        notification: Notification,
        serviceSpec: ServiceSpec,
    ): Boolean {
        if (spec.kind == NotificationKind.STANDBY) {
            val type = if (Build.VERSION.SDK_INT >= 34) 1073741824 else 0
            val notificationId = service.notificationId
            val currentType = service.foregroundTypes
            // When id 45 is already shown, a change is needed only if the type has a bit that the
            // current types lack. Below SDK 34 the type is 0, so an in-place update is always
            // tried first.
            val change = if (notificationId != 0 && notificationId == 45) {
                if ((currentType.inv() and type) != 0) NotificationFlag(type) else NoneFlag
            } else {
                NotificationFlag(type)
            }
            if (change == NoneFlag && service.updateCallNotification(notification, 45)) {
                return true
            }
            // Reached when a change is needed or when the in-place update returned false.
            return service.startForegroundCompat(45, type, notification)
        }
        val type = notifications.notificationIdFor(spec.kind)
        return service.updateNotification(
            notification,
            type,
            serviceSpec.inCall,
            serviceSpec.video,
            serviceSpec.sharing,
            false,
        )
    }

    /**
     * Acts only when the feature is enabled and a call is in progress. Near asks for the earpiece
     * and far asks for the speaker. Nothing changes if the wanted kind is missing or already
     * current. The selection runs asynchronously in the scope.
     */
    fun onProximity(near: Boolean) {
        if (proximityEnabled && CallStore.state.value.inCall()) {
            val routes = audioRouter.routes()
            val current = audioRouter.currentKind()
            val kinds = routes.map { it.kind }.toSet()
            // External routes are left alone; otherwise near selects the earpiece
            val target = if (current !in externalRouteKinds) {
                val wanted = if (near) RouteKind.EARPIECE else RouteKind.SPEAKER
                if (!kinds.contains(wanted) || wanted == current) null else wanted
            } else {
                null
            }
            Log.i("DorrezoCalls", "Proximity near=" + near + ", route " + audioRouter.currentKind() + " -> " + target)
            if (target != null) {
                val route = routes.firstOrNull { it.kind == target } ?: return
                val routeId = route.id
                scope.launch { audioRouter.select(routeId, "") }
                return
            }
        }
    }

    /**
     * Sends {routes:[{id,kind,label}], current} when forced or when the JSON differs from the last
     * sent copy. The copy is stored only after a successful send, so a failed send is repeated on
     * the next change.
     */
    fun publishAudioRoutes(force: Boolean) {
        val router = audioRouter
        val array = JSONArray()
        for (route in router.routes()) {
            array.put(JSONObject().put("id", route.id).put("kind", route.kind.key).put("label", route.label))
        }
        val json = JSONObject().put("routes", array).put("current", router.currentId()).toString()
        if (force || json != lastRoutesJson) {
            if (WebBridge.send("audioRoutes", json, false)) {
                lastRoutesJson = json
            }
        }
    }

    fun refreshService() {
        // Clearing the cached spec stops updateService from skipping work as unchanged.
        lastServiceSpec = null
        updateService(CallStore.state.value)
    }

    /**
     * Tries again to restore the preferred route, at most six times. It runs only while in a call,
     * after the router has fallen back to the earpiece and the preferred route is still listed.
     */
    fun retryPreferredRoute() {
        if (restorePreferredRoute && preferredRouteId.length != 0 && CallStore.state.value.inCall()
            && routeRetries < 6 && !audioRouter.isSelected(preferredRouteId)
            && audioRouter.currentKind() == RouteKind.EARPIECE
        ) {
            val routes = audioRouter.routes()
            if (routes.any { it.id == preferredRouteId }) {
                routeRetries++
                scope.launch { audioRouter.select(preferredRouteId, "") }
            }
        }
    }

    fun checkSession() {
        // The worker is rescheduled on every call, with the enabled flag passed through even when
        // it is off.
        SessionWorker.schedule(context, settings.isEnabled())
        if (settings.isEnabled()) {
            var cookie = ""
            try {
                val value = CookieManager.getInstance().getCookie("https://voip.example")
                if (value != null) {
                    cookie = value
                }
            } catch (e: Exception) {
                // The cookie store can be unavailable; treat it as signed out
            }
            // With a session cookie present, a missing or failed WebView is reloaded. The service
            // is started if it is neither running nor starting.
            if (cookie.indexOf("dorrezo_session=") >= 0) {
                if (WebBridge.webView == null || WebBridge.failed) {
                    WebBridge.load(context)
                }
                if (CallService.instance == null && !serviceStarting) {
                    refreshService()
                }
            }
        }
    }

    /**
     * A push for a call that is already ringing or incoming only refreshes the service. A sentAtMs
     * of zero or less means the age is unknown, so the push is treated as fresh. The age is
     * floored at 0 to absorb clock skew. For example, a push sent 25 s ago goes to onLateRingPush.
     */
    suspend fun onRingPush(call: CallerInfo, push: PushPriority, sentAtMs: Long) {
        val state = CallStore.state.value
        val callId = call.id
        if (state.ringingCaller()?.id == callId) {
            refreshService()
            return
        }
        if (state.incoming?.id == callId) {
            refreshService()
            return
        }
        val now = System.currentTimeMillis()
        val ageMs: Long? = if (sentAtMs <= 0L) null else maxOf(now - sentAtMs, 0L)
        // A late push is checked with the server before it rings
        if (ageMs != null && ageMs > 20000L) {
            onLateRingPush(call, push, ageMs)
            return
        }
        // The store may refuse the ring. Only a call that became the incoming one is opened on the
        // page.
        if (CallStore.dispatch(RingStarted(call)).incoming?.id != callId) return
        WebBridge.send("openCall", callId, false)
        val priority = push.priority
        val query = if (priority.length == 0) "via=fcm" else "via=fcm&priority=$priority"
        // The server is asked after the ring has started, and a state that is no longer ringing
        // ends it.
        val serverState = PolicyKind.INSTANCE.fetchCallState(callId, query)
        if (serverState != null && serverState !in CallStates.ringing) {
            ringEnded(call.id, serverState)
        }
    }

    /**
     * Skipped when the call was already handled or a check for it is in flight. The finally block
     * frees the id even when the fetch throws. Fetch time is added to the push age, with negative
     * spans counted as 0.
     */
    suspend fun onLateRingPush(call: CallerInfo, push: PushPriority, ageMs: Long) {
        val callId = call.id
        if (CallStore.state.value.handledIds.contains(callId) || !inFlightRings.add(callId)) return
        val fetchStartedAt = SystemClock.elapsedRealtime()
        val serverState: String?
        try {
            val priority = push.priority
            val query = if (priority.length == 0) "via=fcm" else "via=fcm&priority=$priority"
            serverState = PolicyKind.INSTANCE.fetchCallState(callId, query)
        } finally {
            inFlightRings.remove(callId)
        }
        val fetchMs = SystemClock.elapsedRealtime() - fetchStartedAt
        val totalAgeMs = ageMs + (if (fetchMs < 0L) 0L else fetchMs)
        // With no server answer, the ring counts as over once the total age reaches ringMs. With
        // an answer, it counts as over when the state is not a ringing one.
        val over = if (serverState == null) totalAgeMs >= call.ringMs else serverState !in CallStates.ringing
        if (over) {
            Log.i(
                "DorrezoCalls",
                "A ring pushed " + totalAgeMs / 1000L + " s ago is over (" + (serverState ?: "unknown") + "): not rung",
            )
            val state = CallStore.state.value
            if (serverState != null) {
                // A call that started ringing locally in the meantime is ended through ringEnded
                // instead of expiring.
                if (state.ringingCaller()?.id == callId) {
                    ringEnded(callId, serverState)
                    return
                }
            }
            // Read before RingExpired is dispatched, so it reflects the state before the expiry.
            val handled = state.handledIds.contains(callId) || state.currentCallId() == callId
            CallStore.dispatch(RingExpired(callId))
            // The missed notice needs a missed server state, a call not handled here, and the app
            // in the background.
            if (serverState != null && serverState in CallStates.missed && !handled && !state.foreground) {
                notifications.showMissed(call)
            }
            return
        }
        val ringMs = call.ringMs
        // Ring for what is left, but at least 10 s (or the whole ring if shorter)
        val remainingMs = (ringMs - totalAgeMs).coerceIn(minOf(10000L, ringMs), ringMs)
        val adjusted = CallerInfo(call.id, call.name, call.number, remainingMs)
        if (CallStore.dispatch(RingStarted(adjusted)).incoming?.id != callId) return
        WebBridge.send("openCall", callId, false)
    }

    /**
     * A null spec stops the service, dismisses notification 0 and clears the cache. Otherwise
     * nothing happens while the ServiceSpec equals the last one. The cache is set before any
     * attempt, so a failed attempt is not repeated until the spec changes or refreshService runs.
     */
    fun updateService(state: CallState) {
        val allowed = screenShare.allowed.value
        val spec = notificationSpecFor(state, canReceiveCalls(), allowed)
        if (spec == null) {
            lastServiceSpec = null
            CallService.instance?.stopCall()
            notifications.dismiss(0)
            return
        }
        val serviceSpec = ServiceSpec(spec, state.inCall(), state.isVideo(), allowed, state.foreground)
        if (serviceSpec != lastServiceSpec) {
            lastServiceSpec = serviceSpec
            val notification = notifications.build(spec, callStartedAt, false)
            val service = CallService.instance
            if (service != null) {
                if (!updateForeground(service, spec, notification, serviceSpec)) {
                    notifications.post(spec, callStartedAt)
                    return
                }
            } else if (!serviceStarting) {
                try {
                    // Failure is caught. A non-standby spec then falls back to a plain
                    // notification, and serviceStarting stays false.
                    context.startForegroundService(Intent(context, CallService::class.java))
                } catch (e: Exception) {
                    Log.w("DorrezoService", "The call service could not start: " + e.javaClass.simpleName)
                    if (spec.kind != NotificationKind.STANDBY) {
                        notifications.post(spec, callStartedAt)
                    }
                    return
                }
                serviceStarting = true
                return
            }
        }
    }

    /**
     * Registers the listener only once, while enabled and in a call with a sensor present, and
     * resets near on register. Otherwise it unregisters a registered listener and clears near and
     * lockHeld.
     */
    fun updateProximitySensor() {
        val enabled = proximityEnabled
        val sensorListener = proximity
        if (enabled && CallStore.state.value.inCall()) {
            val sensor = sensorListener.sensor
            if (sensor != null && !sensorListener.registered) {
                sensorListener.registered = true
                sensorListener.near = false
                val sensorManager = sensorListener.sensorManager
                if (sensorManager != null) {
                    sensorManager.registerListener(sensorListener, sensor, 3)
                    return
                }
            }
        } else if (sensorListener.registered) {
            sensorListener.registered = false
            sensorListener.near = false
            sensorListener.sensorManager?.unregisterListener(sensorListener)
            sensorListener.lockHeld = false
            return
        }
    }

    /** The capture consent for the page's screen request. */
    fun screenConsent(resultCode: Int, data: Intent?) {
        // Refused consent, missing data or no call in progress is reported to the page as
        // NotAllowedError.
        if (resultCode != Activity.RESULT_OK || data == null || !CallStore.state.value.inCall()) {
            screenFailed("NotAllowedError")
            return
        }
        screenShare.grant(resultCode, data)
    }

    /** On a change of network (or when forced) reconnection starts over and the page is told. */
    fun reportNetwork(force: Boolean) {
        val state = connectivity.state
        // Without force, an unchanged state is ignored. The follow-up work runs in the controller
        // scope.
        if (!force && state == lastNetwork) return
        lastNetwork = state
        CoroutineLauncher.launch(scope, null, null, SuspendTask(this, state, null, 1), 3)
    }

    companion object {
        /**
         * Volatile, so the instance published by getInstance's locked check is seen by every
         * thread.
         */
        @Volatile
        var instance: CallController? = null

        @JvmField
        val OUTGOING_STATES: Set<String> = setOf("dialing", "ringback", "queued")

        @JvmStatic
        fun ringEnded(callId: String, serverState: String) {
            CallStore.dispatch(RingEnded(callId, serverState in CallStates.missed))
            WebBridge.send("ringEnded", callId, false)
        }

        @JvmStatic
        fun screenFailed(reason: String) {
            WebBridge.send("screenFailed", reason, false)
        }

        @JvmStatic
        fun getInstance(context: Context): CallController = instance ?: synchronized(this) {
            instance ?: CallController(context.applicationContext).also { instance = it }
        }
    }
}
