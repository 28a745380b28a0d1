package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.PowerManager

/** The wake and Wi-Fi locks that a ring or a call holds. */
class CallLocks {
    var powerManager: PowerManager? = null
    var audioManager: AudioManager? = null
    var callLock: PowerManager.WakeLock? = null
    var ringLock: PowerManager.WakeLock? = null
    var proximityLock: PowerManager.WakeLock? = null
    var wifiLock: WifiManager.WifiLock? = null
    var keyguardManager: KeyguardManager? = null

    fun update(state: CallState) {
        val ring = state.ringingCaller()
        // A ring wakes the screen only when it is off or locked, and for at most its ring length.
        val wake = ring != null && (powerManager?.isInteractive == false || keyguardManager?.isKeyguardLocked == true)
        hold(ringLock, wake, ring?.ringMs ?: 0L)
        val inCall = state.inCall()
        hold(callLock, inCall, 0L)
        // Held near the ear: not in video calls or on the speaker.
        hold(proximityLock, inCall && !state.isVideo() && audioManager?.isSpeakerphoneOn != true, 0L)
        val wifi = wifiLock ?: return
        if (inCall && !wifi.isHeld) wifi.acquire() else if (!inCall && wifi.isHeld) wifi.release()
    }

    private fun hold(lock: PowerManager.WakeLock?, on: Boolean, timeoutMs: Long) {
        if (lock == null) return
        if (on && !lock.isHeld) {
            if (timeoutMs > 0L) lock.acquire(timeoutMs) else lock.acquire()
        } else if (!on && lock.isHeld) {
            lock.release()
        }
    }
}

/** Tells the controller when the proximity sensor goes near or far; the controller registers it. */
class ProximitySensor(context: Context, private val onChange: (Boolean) -> Unit) : SensorEventListener {
    val sensorManager: SensorManager? = context.getSystemService(SensorManager::class.java)
    val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    var registered = false
    var near = false

    /** Set while a near reading holds the screen off. */
    var lockHeld = false

    override fun onSensorChanged(event: SensorEvent) {
        val sensor = sensor ?: return
        val isNear = event.values[0] < minOf(5f, sensor.maximumRange)
        if (!registered || isNear == near) return
        near = isNear
        lockHeld = isNear
        onChange(isNear)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
