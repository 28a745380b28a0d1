package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay

/** Animatable.runAnimation's body: plays the animation frame by frame until it ends or hits a bound. */
class AnimationBlock(
    private val state: AnimationState,
    private val velocity: Any?,
    private val runner: AnimationRunner,
    private val lastFrameTime: Long,
    completion: Continuation<*>?
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        val value = state.animatable
        try {
            value.velocityVector = (state.scope.toVector as MuteChangeListener).apply(velocity) as VectorValue
            state.targetValue.value = runner.targetValue
            state.isRunning.value = true
            val start = if (lastFrameTime == Long.MIN_VALUE) System.nanoTime() else lastFrameTime
            while (true) {
                val now = System.nanoTime()
                value.lastFrameTime = now
                val next = runner.valueAt(now - start)
                val clamped = state.coerceToBounds(next)
                value.valueState.value = clamped
                if (now - start >= runner.spec.durationNanos() || clamped !== next) break
                delay(16) // one frame
            }
        } finally {
            state.endAnimation()
        }
        return value.valueState.value
    }
}

internal fun AnimationState.endAnimation() {
    val velocity = animatable.velocityVector
    for (i in 0 until velocity.size()) velocity.set(0f, i)
    animatable.lastFrameTime = Long.MIN_VALUE
    isRunning.value = false
}
