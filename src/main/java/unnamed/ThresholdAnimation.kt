package unnamed

/**
 * Moves the animatable to the target value. When not reentrant it is set directly;
 * otherwise it animates with a spec chosen from the interaction involved.
 */
class ThresholdAnimation(
    private val animatable: m6,
    private val targetValue: Float,
    private val reentrant: Boolean,
    private val spec: wf,
    private val initialValue: dl0?
) : suspend (ws) -> Unit {

    override suspend fun invoke(scope: ws) {
        val current = (animatable.e.value as g00).f
        // Nothing happens when the value already equals the target.
        if (!g00.b(current, targetValue)) {
            if (!reentrant) {
                ce.p(cv(animatable.f, mv1(animatable, g00(targetValue), null, 2), null, 1))
            } else {
                val value = (animatable.e.value as g00).f
                val previous: Any? = if (g00.b(value, 0.0f)) {
                    w91(0L)
                } else if (g00.b(value, spec.a)) {
                    fh0()
                } else if (g00.b(value, 0.0f)) {
                    u80()
                } else {
                    null
                }
                var outgoing: yz1? = g20.b
                var animationSpec: yz1? = g20.a
                val target = initialValue
                // A given initialValue overrides the derived one; only w91, e10, fh0 and u80 keep
                // g20.a.
                if (target != null) {
                    if (target !is w91 && target !is e10 && target !is fh0 && target !is u80) {
                        animationSpec = null
                    }
                } else if (previous != null) {
                    if (previous !is w91 && previous !is e10) {
                        if (previous is fh0) {
                            outgoing = g20.c
                        } else if (previous !is u80) {
                            outgoing = null
                        }
                    }
                    animationSpec = outgoing
                } else {
                    animationSpec = null
                }
                // Without a spec the value is set directly, as in the non-reentrant path.
                if (animationSpec != null) {
                    m6.a(animatable, g00(targetValue), animationSpec)
                } else {
                    ce.p(cv(animatable.f, mv1(animatable, g00(targetValue), null, 2), null, 1))
                }
            }
        }
    }
}
