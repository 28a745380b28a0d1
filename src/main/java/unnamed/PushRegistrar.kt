package unnamed

import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import android.webkit.CookieManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.jvm.Volatile
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Registers this phone's push address with the server.
 *
 *  - Single-flight: one registration at a time.
 *  - Re-sends the current address every time; a superseded address is sent
 *    as `replaces`.
 *  - A missing address, an HTTP error, or a 401 while an account is known
 *    schedules a retry whose delay grows linearly up to a cap.
 */
object PushRegistrar {
    /**
     * SupervisorJob keeps one failed registration or retry from cancelling the other jobs in this
     * scope.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    val _state = MutableStateFlow(ConnectionState.SIGNED_OUT)
    val state: StateFlow<ConnectionState> = _state.asStateFlow()
    @JvmField
    @Volatile var prefs: SharedPreferences? = null
    @Volatile var signedInAccount: String = ""
    @Volatile var pushToken: String = ""
    @Volatile var disabled = false
    @Volatile var retryCount = 0
    @Volatile var lastRegisteredAt = 0L
    @Volatile var lastAttemptAt = 0L
    /** Bumped when a new pending address is stored. */
    @JvmField
    @Volatile var addressVersion = 0
    /** The page's session the push identity belongs to. */
    @Volatile var sessionId: String = ""
    private var retryJob: Job? = null
    var registerJob: Job? = null

    /** Starts one push-registration attempt unless one is already running. */
    fun registerIfNeeded() {
        val current = registerJob
        // A finished or cancelled job reports isActive false, so the next call starts a new
        // attempt.
        if (current?.isActive == true) return

        registerJob = scope.launch { register() }
    }

    /** True once the app has a browser session cookie. */
    fun hasSession(): Boolean {
        if (disabled) return false
        // Any exception while reading the cookie store counts as having no session.
        val cm = try { CookieManager.getInstance() } catch (e: Exception) { return false }
        val cookies = try { cm.getCookie(AppConfig.apiBase) ?: "" } catch (e: Exception) { "" }
        return cookies.indexOf("dorrezo_session=") >= 0
    }

    /** Removes the push-address binding from the account (on session clear). */
    fun unregister() {
        // Cancelling the pending retry stops it from binding the address again after
        // unregistering. A registration that is already running is not stopped.
        retryJob?.cancel()
        scope.launch {
            // The flag is read when the coroutine runs, so setting it after this call still skips
            // the request.
            if (disabled) return@launch
            try { PolicyKind.callApi("POST", "/api/push/unregister", JSONObject()) } catch (ignored: Exception) {}
        }
    }

    private fun scheduleRetry(address: String?) {
        if (disabled) return
        // The count returns to 0 only after a 2xx response.
        retryCount++
        val delayMs = min(RETRY_BASE * retryCount, RETRY_MAX)
        retryJob?.cancel()
        retryJob = scope.launch {
            delay(delayMs)
            // The resolved address is passed on, so the retry skips fetching it again.
            register(address)
        }
    }

    internal suspend fun register(knownAddress: String? = null) {
        mutex.withLock {
            // This snapshot is compared after the request to decide whether the stored pending
            // address may be cleared.
            val startedWith = addressVersion
            lastAttemptAt = SystemClock.elapsedRealtime()
            _state.value = ConnectionState.REGISTERING
            // Resolve the dial address: a freshly-fetched token wins. If fetching
            // fails, reuse the pending dial address stored in preferences.
            var address: String? = knownAddress
            if (address == null) {
                address = try {
                    FirebaseMessaging.getInstance().token.await()
                } catch (e: Exception) {
                    Log.w("DorrezoPush", "No push address: " + e.javaClass.getSimpleName())
                    try {
                        prefs?.getString("pending_address", null)?.takeIf { it.isNotEmpty() }
                    } catch (e2: Exception) { null }
                }
            }
            if (address.isNullOrEmpty()) {
                _state.value = ConnectionState.NO_ADDRESS
                // Passing null makes the next attempt resolve the address from the start.
                scheduleRetry(null)
                return@withLock
            }
            val supersedes = fetchToken()
            val body = JSONObject().put("token", address).put("platform", "android")
            if (supersedes != null && !supersedes.isBlank() && supersedes != address) {
                body.put("replaces", supersedes)
            }

            // callApi returns the HTTP status instead of throwing on 4xx/5xx, so
            // both branches below set a definite state.
            val response = PolicyKind.callApi("POST", "/api/push/register", body)

            if (response.status >= 200 && response.status < 300) {
                val data = response.body
                // A null body or a missing pushEnabled counts as REGISTERED.
                _state.value = if (data != null && !data.optBoolean("pushEnabled", true))
                    ConnectionState.SERVER_PUSH_OFF
                else
                    ConnectionState.REGISTERED
                Log.i("DorrezoPush", "Push registration: " + _state.value + " (HTTP " + response.status + ")")
                retryCount = 0
                lastRegisteredAt = SystemClock.elapsedRealtime()
                // Apply the ring settings the server sent back.
                CallSettings.applyRings(data?.optJSONObject("rings"))
                // Keep the pending address if a newer one arrived while in flight.
                if (addressVersion == startedWith) {
                    try {
                        val sp = prefs
                        if (sp != null) {
                            sp.edit().remove("pending_address").apply()
                        }
                    } catch (ignored: Exception) {}
                }
            } else {
                _state.value = when (response.status) {
                    401 -> ConnectionState.SIGNED_OUT
                    else -> ConnectionState.FAILED
                }
                Log.i("DorrezoPush", "Push registration: " + _state.value + " (HTTP " + response.status + ")")
                // Retry unless it is a 401 with no signed-in account.
                if (response.status != 401 || signedInAccount.isNotEmpty()) scheduleRetry(address)
            }
        }
    }

    /** Fetches the address sent as `replaces` when it is not the one registered; gives up after two seconds. */
    private suspend fun fetchToken(): String? {
        return try {
            // A blank result, one over 64 characters, a timeout or an error all yield null, so no
            // replaces field is sent.
            withTimeout(2000) {
                FirebaseMessaging.getInstance().token.await()
            }.takeIf { !it.isNullOrBlank() && it.length <= 64 }
        } catch (e: Exception) { null }
    }
}

/** Backoff bounds for re-registration retries. */
private const val RETRY_BASE = 20_000L
private const val RETRY_MAX = 600_000L
