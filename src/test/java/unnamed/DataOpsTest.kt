package unnamed

import android.app.Application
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

    @Test
    fun handsTheRawConnectionToTheHandler() = runBlocking {
        val connection = object : ny1, lc1 {
            override fun b() = "raw"
            override suspend fun a(type: my1?, block: suspend (ny1) -> Any?) = block(this)
            override suspend fun c() = false
        }
        val op = SuspendingRetryOp({ "handled $it" }, object : jg1 { override fun f() = error("no tracker") }, false)
        assertEquals("handled raw", op.invoke(connection))
    }
}
