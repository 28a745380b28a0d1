package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/** The "stay connected" setting: keep a connection open rather than rely on pushes. */
class CallSettings(context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.applicationContext.getSharedPreferences("dorrezo", 0)

    /** On by default for the makers known to stop apps in the background. */
    fun isEnabled(): Boolean = preferences.getBoolean("stay_connected", DeviceMaker.current() != DeviceMaker.OTHER)

    companion object {
        /** Rings the server pushed that never reached this phone go to TaskRunner case 20 on the main thread. */
        @JvmStatic
        fun applyRings(rings: JSONObject?) {
            val context = AppContextHolder.context
            if (rings == null || rings.optInt("missed") <= 0 || context == null) return
            val report = MissedRingReport(rings.optInt("missed"), rings.optBoolean("confirmed"))
            Handler(Looper.getMainLooper()).post(TaskRunner(context, report, 20.toByte()))
        }
    }
}
