/*
 * Tracks whether a default network exists as a "online" or "offline" StateFlow and calls available
 * or lost on each change. It also declares the reconnect counters and the heartbeat modes that the
 * page uses. The state is read once at construction and then kept current by the system's
 * default-network callbacks.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Follows the default network: "online" or "offline", with a callback on each change. */
class ConnectivityWatcher(
    context: Context,
    private val available: () -> Unit,
    private val lost: () -> Unit,
) : ConnectivityManager.NetworkCallback() {
    private val flow: MutableStateFlow<String>
    val changes: StateFlow<String>
    val state: String get() = flow.value

    init {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // If no ConnectivityManager is found, the state starts as "offline" and registration is
        // skipped.
        flow = MutableStateFlow(if (manager?.activeNetwork != null) "online" else "offline")
        changes = flow
        try {
            // Callbacks are posted to the main looper, so the flow updates and the two lambdas
            // always run on the main thread.
            manager?.registerDefaultNetworkCallback(this, Handler(Looper.getMainLooper()))
        } catch (e: RuntimeException) {
            // Without the callback the state stays as first read.
        }
    }

    /**
     * Sets the state before calling available, so the callback already reads "online".
     */
    override fun onAvailable(network: Network) {
        flow.value = "online"
        available()
    }

    override fun onLost(network: Network) {
        flow.value = "offline"
        lost()
    }
}

/** The page's reconnect attempts; the heartbeat slows down after five of them. */
class ReconnectBackoff {
    /**
     * Counts consecutive failures. lastFailureAt stays null until the first failure.
     */
    @JvmField
    var failures = 0

    @JvmField
    var lastFailureAt: Long? = null
}

/**
 * key is the string form of each mode.
 */
enum class HeartbeatMode(val key: String) { NOW("now"), SLOW("slow"), WAIT("wait") }
