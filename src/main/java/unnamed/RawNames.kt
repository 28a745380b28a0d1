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
