/*
 * Drives a coroutine-lambda class whose last constructor argument picks which body invoke runs.
 * The bodies forward an event, test a pending entry, attach to a lifecycle, run a block in a
 * scope, or decide whether a preferences migration is needed. Most bodies are called directly with
 * a do-nothing continuation, so only bodies that finish without suspending are checked that way.
 * The block-running kind goes through runBlocking instead.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuspendTaskLibraryTest {
    /**
     * This completion drops whatever it receives, because the tested bodies return their result
     * directly rather than resuming it.
     */
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}

    private fun scope(context: CoroutineContext) = object : CoroutineScope2 {
        override val coroutineContext = context
    }

    @Test
    fun forwardsAnEvent() {
        val events = ArrayList<ConnectionEvent>()
        val event = ConnectionEvent("up")
        SuspendTask(ConnectionHolder { events.add(it) }, event, null, 2).invoke(null, done)
        assertEquals(listOf(event), events)
    }

    @Test
    fun pendingEntriesUpToTheOrder() {
        val predicate = SuspendTask(CallRegistryEntry(5), null, 3)
        // Kind 3 matches a Pending entry of 5 against the registry entry's order of 5. Pending 6
        // is past that order, and a non-pending entry does not match.
        assertEquals(true, predicate.invoke(Pending(5), done))
        assertEquals(false, predicate.invoke(Pending(6), done))
        assertEquals(false, predicate.invoke(CallRegistryEntry(1), done))
    }

    @Test
    fun registersOnALiveLifecycleElseCancels() {
        val owner = LifecycleCoroutineScope(LifecycleRegistry())
        val job = Job()
        // A lifecycle that is not destroyed gets the scope registered as an observer, and the job
        // keeps running.
        SuspendTask(owner, null, 4).invoke(scope(job), done)
        assertEquals(listOf(owner), owner.lifecycle.observers)
        assertTrue(job.isActive)
        val dead = LifecycleCoroutineScope(LifecycleRegistry().apply { state = LifecycleState.DESTROYED })
        // A destroyed lifecycle registers nothing and cancels the caller's job instead.
        SuspendTask(dead, null, 4).invoke(scope(job), done)
        assertTrue(dead.lifecycle.observers.isEmpty())
        assertTrue(job.isCancelled)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun runsTheBlockToTheEndAndRethrows() {
        val block: suspend CoroutineScope.() -> Any? = { delay(10); "done" }
        // The wrapped block's own result and its exception both come out of runBlocking unchanged.
        assertEquals("done", runBlocking(block = SuspendTask(block, null, 7) as suspend CoroutineScope.() -> Any?))
        val failing: suspend CoroutineScope.() -> Any? = { error("broken") }
        assertThrows(IllegalStateException::class.java) { runBlocking(block = SuspendTask(failing, null, 7) as suspend CoroutineScope.() -> Any?) }
    }

    @Test
    fun migrationRunsWhileARequiredKeyIsMissing() {
        val prefs = MutablePrefs(false).apply { setUnchecked(PrefKey("a"), 1) }
        // Kind 8 answers true while some required key is missing from the preferences.
        assertFalse(SuspendTask(setOf("a"), null, 8).invoke(prefs, done) as Boolean)
        assertTrue(SuspendTask(setOf("a", "b"), null, 8).invoke(prefs, done) as Boolean)
        assertFalse(SuspendTask(HashSet<String>(), null, 8).invoke(prefs, done) as Boolean)
        assertTrue(SuspendTask(emptySet<String>(), null, 8).invoke(prefs, done) as Boolean)
    }

    @Test
    fun resumedFrameReturnsItsResult() {
        val frame = SuspendTaskContinuation(SuspendTask(CallRegistryEntry(5), null, 3), null)
        // A new frame has label 0, and invokeSuspend hands the resumed value straight back.
        assertEquals("resumed", frame.invokeSuspend("resumed"))
        assertEquals(0, frame.label)
    }
}
