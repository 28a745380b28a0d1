package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

/** What sounds for a ring; RenderAction starts and tears it down. */
class RingerController(@JvmField val context: Context) {
    @JvmField
    var active = false

    @JvmField
    var player: MediaPlayer? = null

    @JvmField
    var tone: ToneGenerator? = null

    @JvmField
    var focus: AudioFocusRequest? = null

    @JvmField
    var vibrating = false

    fun vibrator(): Vibrator? = if (Build.VERSION.SDK_INT >= 31) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        context.getSystemService(Vibrator::class.java)
    }

    /** Starts the ring vibration, repeated until it is cancelled. */
    fun startVibration() {
        val vibrator = vibrator() ?: return
        if (!vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0L, 1000L, 1000L), 0), ringAttributes)
        vibrating = true
    }

    companion object {
        @JvmField
        val ringAttributes: AudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
    }
}

/** The call-progress tones of the page's phases, on one tone generator. */
class RingTimer {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** The last phase that RenderAction acted on. */
    @JvmField
    var state = ""

    @JvmField
    val ringback: Runnable = DelayedAction(this, 0)

    @JvmField
    val repeatBeep: Runnable = DelayedAction(this, 1)

    @JvmField
    val releaseTone: Runnable = PendingAction(this, 0)

    private var generator: ToneGenerator? = null

    /** ring plays on the ring stream instead of the voice-call stream; -1 ms plays until stopped. */
    fun playTone(tone: Int, durationMs: Int, ring: Boolean) {
        stopTone()
        try {
            val next = ToneGenerator(if (ring) AudioManager.STREAM_RING else AudioManager.STREAM_VOICE_CALL, 80)
            generator = next
            next.startTone(tone, durationMs)
        } catch (e: RuntimeException) {
            Log.w("DorrezoRinger", "The call tone could not be played: " + e.javaClass.simpleName)
        }
    }

    fun stopTone() {
        handler.removeCallbacks(repeatBeep)
        val current = generator ?: return
        generator = null
        try {
            current.stopTone()
        } catch (e: RuntimeException) {
        }
        current.release()
    }
}
