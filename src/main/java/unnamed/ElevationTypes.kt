/*
 * Declares a Dp length, an animatable Dp with its snap step, elevation interactions and tween
 * specs.
 */
package unnamed

import android.view.animation.PathInterpolator
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A length in density-independent pixels. */
class Dp(val value: Float) : Comparable<Dp> {
    /**
     * Orders by the raw float.
     */
    override fun compareTo(other: Dp) = value.compareTo(other.value)

    companion object {
        // Uses float equality, so NaN never equals itself.
        fun equal(a: Float, b: Float) = a == b
    }
}

/** An animatable Dp: `targetValue` its target value state, `mutex` its mutation lock. */
class Animatable(initial: Dp) {
    /**
     * Converts Dp to a one-dimensional vector and back, so the animation runs on plain floats.
     */
    val state = AnimationState(initial, SplashHandler(
        MuteChangeListener { OneDimVector((it as Dp).value) },
        MuteChangeListener { Dp((it as VectorValue).get(0)) }), null, 4)
    val targetValue: MutableValue get() = state.targetValue
    val mutex: MutationLock get() = state.mutex

    companion object {
        /**
         * runAnimation either returns its result at once or suspends. In that case the handle
         * later resumes the intercepted continuation on its dispatcher.
         */
        suspend fun animateTo(animatable: Animatable, target: Dp, spec: TweenSpec): Any? = suspendCoroutineUninterceptedOrReturn { c ->
            val cont = c.intercepted()
            AnimationState.runAnimation(animatable.state, target, spec, object : ContinuationHandle {
                override val context get() = cont.context
                override fun resumeWith(result: Result<Any?>) = cont.resumeWith(result)
            })
        }
    }
}

/** snapTo's body: ends the running animation and sets value and target. */
class SnapTo(private val animatable: Animatable, private val target: Dp) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val state = animatable.state
        // Ends any running animation first, so it cannot overwrite the snapped value.
        state.endAnimation()
        val value = state.coerceToBounds(target)
        state.animatable.valueState.value = value
        // Setting value and target to the same value leaves no distance to animate.
        state.targetValue.value = value
        return Unit
    }
}

/** Button elevation. */
class ButtonElevation(val hoveredElevation: Float)

/** An interaction: press (at a packed offset), hover enter, focus, drag start. */
interface Interaction
class PressInteraction(val pressPosition: Long) : Interaction
class HoverInteraction : Interaction
class FocusInteraction : Interaction
class DragInteraction : Interaction

/** The elevation specs: incoming, outgoing, and outgoing from hover. */
object ElevationSpecs {
    /**
     * Durations are 120, 150 and 120 ms. Each curve is given by cubic Bézier control points.
     */
    val incoming = TweenSpec(120, PathInterpolator(0.4f, 0f, 0.2f, 1f))
    val outgoing = TweenSpec(150, PathInterpolator(0.4f, 0f, 0.6f, 1f))
    val hoverOutgoing = TweenSpec(120, PathInterpolator(0.4f, 0f, 0.6f, 1f))
}
