package unnamed

import android.view.animation.PathInterpolator
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Dp. */
class g00(val f: Float) : Comparable<g00> {
    override fun compareTo(other: g00) = f.compareTo(other.f)

    companion object {
        fun b(a: Float, b: Float) = a == b
    }
}

/** An Animatable<Dp>: `e` its target value state, `f` its mutation lock. */
class m6(initial: g00) {
    val state = AnimationState(initial, SplashHandler(
        MuteChangeListener { OneDimVector((it as g00).f) },
        MuteChangeListener { g00((it as VectorValue).get(0)) }), null, 4)
    val e: MutableValue get() = state.targetValue
    val f: MutationLock get() = state.mutex

    companion object {
        /** animateTo. */
        suspend fun a(animatable: m6, target: g00, spec: yz1): Any? = suspendCoroutineUninterceptedOrReturn { c ->
            val cont = c.intercepted()
            AnimationState.runAnimation(animatable.state, target, spec, object : ContinuationHandle {
                override val context get() = cont.context
                override fun resumeWith(result: Result<Any?>) = cont.resumeWith(result)
            })
        }
    }
}

/** snapTo's body: ends the running animation and sets value and target. */
class mv1(private val animatable: m6, private val target: g00, completion: Continuation<*>?, kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val state = animatable.state
        state.endAnimation()
        val value = state.coerceToBounds(target)
        state.animatable.valueState.value = value
        state.targetValue.value = value
        return Unit
    }
}

typealias cv = SuspendBlock

typealias yz1 = SpecSource

/** Button elevation; `a` is the hovered elevation. */
class wf(val a: Float)

/** An interaction: press (at a packed offset), hover enter, focus, drag start. */
interface dl0
class w91(val a: Long) : dl0
class fh0 : dl0
class u80 : dl0
class e10 : dl0

/** The elevation specs: a incoming, b outgoing, c outgoing from hover. */
object g20 {
    val a: yz1 = SpecSource(120, PathInterpolator(0.4f, 0f, 0.2f, 1f))
    val b: yz1 = SpecSource(150, PathInterpolator(0.4f, 0f, 0.6f, 1f))
    val c: yz1 = SpecSource(120, PathInterpolator(0.4f, 0f, 0.6f, 1f))
}
