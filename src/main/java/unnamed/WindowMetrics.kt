/*
 * Reads a window's current bounds. WindowBoundsApi30 uses the window's own metrics from API 30 on,
 * and the legacy entries read the default display's size. WindowMetricsInfo pairs such a rectangle
 * with the density that DensityCompat takes from the display metrics.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect

// androidx.window's WindowMetricsCalculatorCompat parts that PolicyKind.computeWindowMetrics uses.
interface WindowMetricsSource {
    fun computeWindowMetrics(context: Context, densityCompat: DensityCompat): WindowMetricsInfo
}

interface WindowBounds {
    fun currentBounds(activity: Activity): Rect
}

class WindowBoundsApi30 : WindowBounds {
    override fun currentBounds(activity: Activity): Rect = activity.windowManager.currentWindowMetrics.bounds

    companion object {
        @JvmField
        val INSTANCE = WindowBoundsApi30()
    }
}

enum class LegacyWindowBounds : WindowBounds {
    API_29, API_28, BELOW_28;

    /**
     * All three legacy entries run this one body, so they differ only by name.
     */
    @Suppress("DEPRECATION")
    override fun currentBounds(activity: Activity): Rect = Rect().also { activity.windowManager.defaultDisplay.getRectSize(it) }
}

class BoundsBox(@JvmField val rect: Rect)

class WindowMetricsInfo(@JvmField val bounds: BoundsBox, @JvmField val density: Float) {
    constructor(rect: Rect, density: Float) : this(BoundsBox(rect), density)
}

object DensityCompat {
    fun density(context: Context): Float = context.resources.displayMetrics.density
}
