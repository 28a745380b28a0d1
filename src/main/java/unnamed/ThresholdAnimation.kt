/*
 * Moves an elevation Animatable to targetValue and does nothing when its current target already
 * equals it. In the reentrant case it infers the interaction behind the current target from that
 * value, and a given initialValue interaction overrides the inference. It then picks a TweenSpec
 * from ElevationSpecs; when no spec results, it snaps through SnapTo under the animatable's mutex
 * instead of animating.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Moves the animatable to the target value. When not reentrant it is set directly;
 * otherwise it animates with a spec chosen from the interaction involved.
 */
class ThresholdAnimation(
    private val animatable: Animatable,
    private val targetValue: Float,
    private val reentrant: Boolean,
    private val spec: ButtonElevation,
    private val initialValue: Interaction?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val current = (animatable.targetValue.value as Dp).value
        if (!Dp.equal(current, targetValue)) {
            if (!reentrant) {
                coroutineScope(SuspendBlock(animatable.mutex, SnapTo(animatable, Dp(targetValue)), null, 1))
            } else {
                val value = (animatable.targetValue.value as Dp).value
                // A current target of 0 reads as a press, and one equal to spec.hoveredElevation
                // reads as a hover; any other value gives null.
                val previous: Any? = if (Dp.equal(value, 0.0f)) {
                    PressInteraction(0L)
                } else if (Dp.equal(value, spec.hoveredElevation)) {
                    HoverInteraction()
                } else if (Dp.equal(value, 0.0f)) {
                    FocusInteraction()
                } else {
                    null
                }
                var outgoing: TweenSpec? = ElevationSpecs.outgoing
                var animationSpec: TweenSpec? = ElevationSpecs.incoming
                val target = initialValue
                // A given initialValue overrides the derived one; only a press, drag, hover or focus
                // keeps ElevationSpecs.incoming.
                if (target != null) {
                    if (target !is PressInteraction && target !is DragInteraction && target !is HoverInteraction && target !is FocusInteraction) {
                        animationSpec = null
                    }
                } else if (previous != null) {
                    // Without initialValue, a press or drag keeps ElevationSpecs.outgoing, a hover
                    // switches to hoverOutgoing, a focus keeps outgoing, and anything else leaves
                    // no spec.
                    if (previous !is PressInteraction && previous !is DragInteraction) {
                        if (previous is HoverInteraction) {
                            outgoing = ElevationSpecs.hoverOutgoing
                        } else if (previous !is FocusInteraction) {
                            outgoing = null
                        }
                    }
                    animationSpec = outgoing
                } else {
                    animationSpec = null
                }
                // For example, a current target of 0 moving to 8 with no initialValue infers a
                // press, keeps ElevationSpecs.outgoing and animates; a current target matching
                // neither 0 nor the hover value snaps.
                if (animationSpec != null) {
                    Animatable.animateTo(animatable, Dp(targetValue), animationSpec)
                } else {
                    coroutineScope(SuspendBlock(animatable.mutex, SnapTo(animatable, Dp(targetValue)), null, 1))
                }
            }
        }
    }
}
