/*
 * Tests two data-layer operations with fakes. Store returns a chosen readState result and a
 * coordinator whose version is always 7. Connection acts as both a transaction connection and a
 * raw one, and logs each transaction type it opens. ExceptionCatchingOp turns a read into a pair
 * of the state, or a ReadFailure, and true. SuspendingRetryOp hands the raw handle to its handler,
 * directly or through its private runInTransaction, while the tracker's four callbacks log the
 * order in which they run.
 */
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
    private class Store(val read: () -> DataState) : DataStore {
        /**
         * requireLock is ignored; the read always returns read().
         */
        override suspend fun readState(requireLock: Boolean) = read()
        override fun coordinator() = object : DataStore.Coordinator { override suspend fun version() = 7 }
    }

    @Test
    fun readUnderTheLockGivesTheStateOrTheErrorWithTheVersion() = runBlocking {
        val state = DataState()
        assertEquals(state to true, ExceptionCatchingOp(Store { state }).invoke())
        val failure = IllegalStateException("corrupt")
        // The thrown exception does not propagate. It comes back as the same instance, wrapped
        // with the coordinator's version 7, and the flag is still true.
        val (error, done) = ExceptionCatchingOp(Store { throw failure }).invoke() as Pair<*, *>
        assertSame(failure, (error as ReadFailure).error)
        assertEquals(7, error.version)
        assertEquals(true, done)
    }

    private class Connection(var inTransaction: Boolean) : TransactionConnection, RawConnection {
        val log = mutableListOf<Any?>()
        override fun rawHandle() = "raw"
        override suspend fun withTransaction(type: TransactionType?, block: suspend (TransactionConnection) -> Any?): Any? {
            log += type
            return block(this)
        }
        override suspend fun inTransaction() = inTransaction
    }

    @Test
    fun handsTheRawConnectionToTheHandlerAlsoInATransaction() = runBlocking {
        val log = mutableListOf<Any?>()
        // The refresh callback logs itself, then runs the two actions it is handed in order.
        val tracker = TrackerOwner.Tracker({ a, b -> log += "refresh"; a(); b() }, { log += "scheduled" }, { log += "completed" }, { log += "sync" })
        val op = SuspendingRetryOp({ "handled $it" }, object : TrackerOwner { override fun invalidationTracker() = tracker }, false)
        assertEquals("handled raw", op.invoke(Connection(false)))
        // runInTransaction is private and suspending, so reflection calls it with a Continuation
        // as its last parameter. suspendCoroutineUninterceptedOrReturn supplies that continuation
        // and accepts either a direct result or a suspension.
        val method = SuspendingRetryOp::class.java.getDeclaredMethod(
            "runInTransaction", TransactionConnection::class.java, TransactionType::class.java, Boolean::class.java, Continuation::class.java)
        method.isAccessible = true
        val connection = Connection(false)
        val result = suspendCoroutineUninterceptedOrReturn<Any?> { method.invoke(op, connection, TransactionType.IMMEDIATE, false, it) }
        assertEquals("handled raw", result)
        // Exactly one transaction was opened, of type IMMEDIATE.
        assertEquals(listOf(TransactionType.IMMEDIATE), connection.log)
        // The expected order is sync first, then refresh, with scheduled and completed coming from
        // the two actions refresh runs.
        assertEquals(listOf("sync", "refresh", "scheduled", "completed"), log)
    }
}
