@file:Suppress("ClassName", "UNUSED_PARAMETER", "UNCHECKED_CAST")

package unnamed

import android.content.pm.PackageInstaller
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

// Names the .kt files use for kotlinx.coroutines and for small library parts.

typealias tq1 = Job
typealias fs = CoroutineScope
typealias ws = CoroutineScope
typealias z41<A, B> = Pair<A, B>

object ce {
    fun h(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
    suspend fun <R> p(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)
}

object a22 {
    fun F(a: CoroutineContext, b: CoroutineContext): CoroutineContext = a + b
    suspend fun h(millis: Long) = delay(millis)
}

object ps1 {
    fun a(): Job = SupervisorJob()
}

object dt0 {
    object a {
        val k: CoroutineDispatcher get() = Dispatchers.Main.immediate
    }
}

object uw {
    val h: CoroutineDispatcher get() = Dispatchers.IO
}

// The blocks may be Java suspend lambdas (Function2), hence Any.
object nc1 {
    suspend fun T(context: CoroutineContext, block: Any): Any? = withContext(context, block as suspend CoroutineScope.() -> Any?)
}

object cv1 {
    suspend fun f(millis: Long, block: Any): Any? = withTimeoutOrNull(millis, block as suspend CoroutineScope.() -> Any?)
}

object f4 {
    fun q(params: PackageInstaller.SessionParams) =
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
}

// A data store: h reads the data (or handles its corruption), c() is the coordinator whose a() is the version.
interface aw {
    suspend fun h(requireLock: Boolean): cr1
    fun c(): Coordinator

    interface Coordinator {
        suspend fun a(): Int
    }
}

open class cr1

class oc1(@JvmField val a: Throwable, @JvmField val b: Int) : cr1()

// A database: the user's connection function, the transaction types, the connection and the tracker.
fun interface rc0 {
    fun g(connection: Any?): Any?
}

enum class my1 { DEFERRED, IMMEDIATE, EXCLUSIVE }

interface lc1 {
    fun b(): Any?
}

interface ny1 {
    suspend fun a(type: my1?, block: suspend (ny1) -> Any?): Any?
    suspend fun c(): Boolean
}

interface jg1 {
    fun f(): Tracker

    class Tracker(@JvmField val b: Refresher, @JvmField val e: () -> Unit, @JvmField val f: () -> Unit, private val sync: suspend () -> Unit) {
        suspend fun a() = sync()
    }

    fun interface Refresher {
        fun c(onScheduled: () -> Unit, onCompleted: () -> Unit)
    }
}

// The transaction body: hands the connection's raw handle to the user's function.
class pu(completion: Any?, private val handler: rc0, kind: Int) : suspend (ny1) -> Any? {
    override suspend fun invoke(connection: ny1): Any? = handler.g((connection as lc1).b())
}

// Elevation animation: interactions, a Dp value, its animatable and the tween specs.
interface dl0
class w91(@JvmField val a: Long) : dl0
class fh0 : dl0
class u80 : dl0
class e10 : dl0

class wf(@JvmField val a: Float)

class g00(@JvmField val f: Float) {
    override fun equals(other: Any?) = other is g00 && b(f, other.f)
    override fun hashCode() = f.hashCode()

    companion object {
        fun b(a: Float, b: Float) = a.compareTo(b) == 0
    }
}

// A tween of the given length with a cubic Bezier easing.
class yz1(@JvmField val duration: Int, private val x1: Float, private val y1: Float, private val x2: Float, private val y2: Float) {
    fun ease(x: Float): Float {
        var lo = 0f
        var hi = 1f
        repeat(24) { val m = (lo + hi) / 2; if (curve(x1, x2, m) < x) lo = m else hi = m }
        return curve(y1, y2, (lo + hi) / 2)
    }

    private fun curve(p1: Float, p2: Float, t: Float) = 3 * (1 - t) * (1 - t) * t * p1 + 3 * (1 - t) * t * t * p2 + t * t * t
}

object g20 {
    @JvmField val a = yz1(120, 0.4f, 0f, 0.2f, 1f)
    @JvmField val b = yz1(150, 0.4f, 0f, 0.6f, 1f)
    @JvmField val c = yz1(120, 0.4f, 0f, 0.6f, 1f)
}

// e is the target value, value the current one; f runs one change at a time, a new one cancels the running one.
class m6(initial: g00) {
    @JvmField val e = MutableStateFlow(initial)
    @JvmField val f = Lock()
    @Volatile var value: g00 = initial

    class Lock {
        private val mutex = Mutex()
        private var owner: Job? = null

        suspend fun <R> mutate(block: suspend () -> R): R = coroutineScope {
            val job = coroutineContext[Job]
            synchronized(this@Lock) { owner?.cancel(); owner = job }
            mutex.withLock {
                try { block() } finally { synchronized(this@Lock) { if (owner === job) owner = null } }
            }
        }
    }

    companion object {
        suspend fun a(animatable: m6, target: g00, spec: yz1) = animatable.f.mutate {
            animatable.e.value = target
            val from = animatable.value.f
            val start = System.nanoTime()
            while (true) {
                val t = ((System.nanoTime() - start) / 1e6f / spec.duration).coerceAtMost(1f)
                animatable.value = g00(from + (target.f - from) * spec.ease(t))
                if (t >= 1f) break
                delay(16)
            }
        }
    }
}

// snapTo's body: value and target become the given value.
class mv1(private val animatable: m6, private val target: g00, completion: Any?, kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        animatable.e.value = target
        animatable.value = target
        return Unit
    }
}

// Runs the block under the lock.
class cv(private val lock: m6.Lock, private val block: suspend () -> Any?, completion: Any?, kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = lock.mutate(block)
}
