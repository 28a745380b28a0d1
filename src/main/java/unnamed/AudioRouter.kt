package unnamed

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

enum class RouteKind(@JvmField val key: String) {
    EARPIECE("earpiece"), SPEAKER("speaker"), WIRED("wired"), BLUETOOTH("bluetooth"), USB("usb"), HEARING_AID("hearingAid"),
}

/** Headsets and the like: the proximity sensor leaves these routes alone. */
val externalRouteKinds: Set<RouteKind> =
    setOf(RouteKind.WIRED, RouteKind.BLUETOOTH, RouteKind.USB, RouteKind.HEARING_AID)

data class AudioRouteInfo(@JvmField val id: String, @JvmField val kind: RouteKind, @JvmField val label: String)

/** The call's audio routes: the communication devices from Android 12, the speakerphone before. */
class AudioRouter(context: Context) {
    private val audioManager: AudioManager? = context.getSystemService(AudioManager::class.java)
    private val version = MutableStateFlow(0)

    /** Counts route changes. */
    val changes: StateFlow<Int> = version

    init {
        val handler = Handler(Looper.getMainLooper())
        audioManager?.registerAudioDeviceCallback(object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
                version.value++
            }

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
                version.value++
            }
        }, handler)
        if (Build.VERSION.SDK_INT >= 31) {
            audioManager?.addOnCommunicationDeviceChangedListener({ handler.post(it) }) { version.value++ }
        }
    }

    private fun info(device: AudioDeviceInfo): AudioRouteInfo? {
        val kind = when (device.type) {
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> RouteKind.EARPIECE
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> RouteKind.SPEAKER
            AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> RouteKind.WIRED
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLE_HEADSET -> RouteKind.BLUETOOTH
            AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE -> RouteKind.USB
            AudioDeviceInfo.TYPE_HEARING_AID -> RouteKind.HEARING_AID
            else -> return null
        }
        val name = device.productName?.toString().orEmpty()
        return AudioRouteInfo(device.id.toString(), kind, name.ifEmpty { kind.key })
    }

    private fun devices(): List<AudioDeviceInfo> {
        val manager = audioManager ?: return emptyList()
        if (Build.VERSION.SDK_INT >= 31) return manager.availableCommunicationDevices
        // Before Android 12 only the earpiece and the speaker are switched here.
        return manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).filter {
            it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE || it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
        }
    }

    fun routes(): List<AudioRouteInfo> = devices().mapNotNull { info(it) }

    fun currentKind(): RouteKind? {
        val manager = audioManager ?: return null
        if (Build.VERSION.SDK_INT >= 31) return manager.communicationDevice?.let { info(it)?.kind }
        return if (manager.isSpeakerphoneOn) RouteKind.SPEAKER else RouteKind.EARPIECE
    }

    fun currentId(): String {
        if (Build.VERSION.SDK_INT >= 31) return audioManager?.communicationDevice?.id?.toString().orEmpty()
        val kind = currentKind()
        return routes().firstOrNull { it.kind == kind }?.id.orEmpty()
    }

    fun isSelected(id: String) = currentId() == id

    /** A page token gets an "audioRouteResult" reply. */
    suspend fun select(id: String, token: String): Boolean {
        val manager = audioManager
        val device = devices().firstOrNull { it.id.toString() == id }
        val ok = manager != null && device != null && if (Build.VERSION.SDK_INT >= 31) {
            manager.setCommunicationDevice(device)
        } else {
            manager.isSpeakerphoneOn = device.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
            true
        }
        version.value++
        if (token.isNotEmpty()) {
            WebBridge.send("audioRouteResult", JSONObject().put("token", token).put("ok", ok).toString(), false)
        }
        return ok
    }

    /** Hands the routing back to the system. */
    fun reset() {
        val manager = audioManager ?: return
        if (Build.VERSION.SDK_INT >= 31) manager.clearCommunicationDevice() else manager.isSpeakerphoneOn = false
        version.value++
    }
}
