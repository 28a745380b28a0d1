/*
 * Packs and unpacks two-float velocities in one long, and estimates one axis's velocity from
 * timestamped positions. PointerVelocityTracker holds one tracker per axis.
 */
package unnamed

// Compose's pointer velocity tracking: a velocity packs x (high 32 bits) and y (low 32 bits) as float bits.
object VelocityBits {
    fun x(packed: Long) = Float.fromBits((packed ushr 32).toInt())

    fun y(packed: Long) = Float.fromBits(packed.toInt())

    fun describe(packed: Long) = "(${x(packed)}, ${y(packed)}) px/sec"
}

object VelocityFactory {
    /**
     * Masking y's bits keeps its sign extension out of the high half that holds x; VelocityBits
     * reverses the packing.
     */
    fun create(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
}

/** Samples of one axis; the velocity is the least-squares slope of the recent samples. */
class AxisVelocityTracker {
    private val times = ArrayList<Long>()
    private val positions = ArrayList<Float>()

    fun addDataPoint(timeMillis: Long, position: Float) {
        times.add(timeMillis)
        positions.add(position)
    }

    /** In px/second, clamped to ±[maximum]; 0 without enough recent samples. */
    fun velocityFor(maximum: Float): Float {
        // The window grows back from the newest sample. With no samples, first is -1 and the
        // result is 0.
        var first = times.size - 1
        // Samples older than 100 ms, or before a pause of 40 ms, say nothing about the current motion.
        while (first > 0 && times.last() - times[first - 1] <= 100 && times[first] - times[first - 1] <= 40) first--
        if (first < 0 || times.size - first < 2) return 0f
        // A least-squares fit of position on time: covariance over time variance gives px per ms.
        // E.g. samples at 0, 10 and 20 ms with positions 0, 5 and 10 px give 100 / 200 = 0.5.
        val n = times.size - first
        val meanT = (first until times.size).sumOf { times[it].toDouble() } / n
        val meanX = (first until times.size).sumOf { positions[it].toDouble() } / n
        var cov = 0.0
        var variance = 0.0
        for (i in first until times.size) {
            val dt = times[i] - meanT
            cov += dt * (positions[i] - meanX)
            variance += dt * dt
        }
        // Multiplying by 1000 gives px/s, 500 for that example; when all times are equal there is
        // no variance and the result is 0.
        val velocity = if (variance == 0.0) 0f else (cov / variance * 1000).toFloat()
        // NaN also yields 0; coerceIn throws if maximum is negative.
        return if (velocity == 0f || velocity.isNaN()) 0f else velocity.coerceIn(-maximum, maximum)
    }
}

class PointerVelocityTracker {
    val xTracker = AxisVelocityTracker()
    val yTracker = AxisVelocityTracker()
}
