package unnamed

import android.app.Application
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataOpsTest {
    private class Store(val read: () -> cr1) : aw {
        override suspend fun h(requireLock: Boolean) = read()
        override fun c() = object : aw.Coordinator { override suspend fun a() = 7 }
    }

    @Test
    fun readUnderTheLockGivesTheStateOrTheErrorWithTheVersion() = runBlocking {
        val state = cr1()
        assertEquals(state to true, ExceptionCatchingOp(Store { state }).invoke())
        val failure = IllegalStateException("corrupt")
        val (error, done) = ExceptionCatchingOp(Store { throw failure }).invoke() as Pair<*, *>
        assertSame(failure, (error as oc1).a)
        assertEquals(7, error.b)
        assertEquals(true, done)
    }

    private class Connection(var inTransaction: Boolean) : ny1, lc1 {
        val log = mutableListOf<Any?>()
        override fun b() = "raw"
        override suspend fun a(type: my1?, block: suspend (ny1) -> Any?): Any? {
            log += type
            return block(this)
        }
        override suspend fun c() = inTransaction
    }

    @Test
    fun handsTheRawConnectionToTheHandlerAlsoInATransaction() = runBlocking {
        val log = mutableListOf<Any?>()
        val tracker = jg1.Tracker({ a, b -> log += "refresh"; a(); b() }, { log += "scheduled" }, { log += "completed" }, { log += "sync" })
        val op = SuspendingRetryOp({ "handled $it" }, object : jg1 { override fun f() = tracker }, false)
        assertEquals("handled raw", op.invoke(Connection(false)))
        val method = SuspendingRetryOp::class.java.getDeclaredMethod(
            "runInTransaction", ny1::class.java, my1::class.java, Boolean::class.java, Continuation::class.java)
        method.isAccessible = true
        val connection = Connection(false)
        val result = suspendCoroutineUninterceptedOrReturn<Any?> { method.invoke(op, connection, my1.IMMEDIATE, false, it) }
        assertEquals("handled raw", result)
        assertEquals(listOf(my1.IMMEDIATE), connection.log)
        assertEquals(listOf("sync", "refresh", "scheduled", "completed"), log)
    }
}
