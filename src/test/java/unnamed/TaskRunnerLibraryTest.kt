/*
 * Tests a Runnable whose byte tag selects one of many small jobs built from its two arguments. The
 * jobs range from merging a sparse array and cancelling work by id to wiring back dispatch,
 * filling lazy providers, notifying watchers, relaying credential callbacks, applying thread
 * settings and completing futures. The run helper builds one and calls run on the current thread,
 * so each effect is visible once it returns. The exceptions are the thread-settings job, run on
 * its own thread, and jobs that post to the main looper or an executor, which the tests idle or
 * await.
 */
package unnamed

import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.util.LongSparseArray
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.Task
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnerLibraryTest {
    private fun run(first: Any?, second: Any?, tag: Int) = TaskRunner(first, second, tag.toByte()).run()

    @Test
    fun batchUpdateAndCancelById() {
        val batch = ContactBatch().apply { entries.put(1L, "old") }
        // Only keys already in the batch are updated: key 1 takes the new value, and the stray key
        // 2 is not added.
        run(batch, LongSparseArray<Any>().apply { put(1L, "new"); put(2L, "stray") }, 0)
        assertEquals("new", batch.entries.get(1L))
        assertEquals(1, batch.entries.size())
        val session = CallSession()
        val id = UUID.randomUUID()
        val work = FutureTask { }
        session.running[id.toString()] = work
        // Cancelling by id looks the task up by the UUID's string form and records that id as
        // cancelled.
        run(session, id, 1)
        assertTrue(work.isCancelled && id.toString() in session.cancelled)
    }

    @Test
    fun backDispatcherReachesTheRouterOnCreate() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val router = BackTarget()
        run(activity, router, 2)
        assertSame(activity.onBackInvokedDispatcher, router.invokedDispatcher)
    }

    @Test
    fun providersSetOnceAndQueuedUntilResolved() {
        val lazy = LazyProvider(object : DeferredHandler {})
        val provider = Provider { "v" }
        run(lazy, provider, 3)
        // A lazy provider can be set once and a second set throws. The first set also clears the
        // deferred handler.
        assertThrows(IllegalStateException::class.java) { run(lazy, Provider { "w" }, 3) }
        assertTrue(lazy.delegate === provider && lazy.handler == null)
        val set = LazySet()
        run(set, Provider { "a" }, 4)
        set.values = HashSet()
        // While values is null, a provider is kept pending. Once values exists, a new provider is
        // resolved into it at once, so only the first one stays queued.
        run(set, Provider { "b" }, 4)
        assertEquals(1, set.pending.size)
        assertEquals(setOf("b"), set.values)
    }

    @Test
    fun everyWatchGetsAnOutcome() {
        val outcomes = ArrayList<LookupOutcome>()
        fun watch(n: Int) = StateWatch(object : StateMatcher {
            override fun matches(state: Any?) = state == n
            override fun value() = "hit$n"
        }) { outcomes.add(it) }
        // Every watch gets an outcome: the one whose matcher accepts the state gets its value, and
        // the other gets the shared missing outcome.
        run(listOf(watch(3), watch(4)), Holder().apply { state = 3 }, 5)
        assertEquals("hit3", (outcomes[0] as FoundOutcome).value)
        assertSame(MissingOutcome.INSTANCE, outcomes[1])
    }

    @Test
    fun credentialCallbacks() {
        val events = ArrayList<Any?>()
        val callback = object : Callback {
            override fun onResult(result: Any?) { events.add(result) }
            override fun onError(error: Response) { events.add(error.error) }
        }
        val error = Exception("x")
        val result = CredentialResult(Bundle())
        // Tags 6 and 8 unwrap a Response and forward its error. Tags 7 and 9 pass a result
        // through, and tag 10 passes an error through.
        run(CallbackRequest().apply { this.callback = callback }, Response(error), 6)
        run(callback, "r", 7)
        run(CallbackTask().apply { this.callback = callback }, Response(error), 8)
        run(callback, result, 9)
        run(callback, error, 10)
        assertEquals(listOf(error, "r", error, result, error), events)
        // A request whose callback was never set fails on the lateinit access instead of skipping
        // the call.
        assertThrows(UninitializedPropertyAccessException::class.java) { run(CallbackRequest(), Response(error), 6) }
    }

    @Test
    fun threadSettingsApplyBeforeTheTask() {
        var priority = 0
        // Priority and StrictMode policy are applied on the running thread before the wrapped
        // runnable, which then reads its own priority.
        val thread = Thread(TaskRunner(ThreadSettings(10, StrictMode.ThreadPolicy.LAX), Runnable { priority = Process.getThreadPriority(Process.myTid()) }, 11))
        thread.start()
        thread.join()
        assertEquals(10, priority)
    }

    @Test
    fun resultsReachTheirCompleterOrSource() {
        val failed = CompleterImpl()
        // A Callable that throws completes the completer's future exceptionally, and the exception
        // does not escape run.
        run(Callable { throw IOException() }, ViewWrapper(failed), 12)
        assertTrue(failed.future.isCompletedExceptionally)
        val value = Completion()
        // The computed value completes the task of the given completion.
        run(ValueTask { 7 }, value, 16)
        assertEquals(7, value.getTask().result)
    }

    @Test
    fun startedTransportJobFinishesWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        assertTrue(service.onStartJob(null))
        // The job finishes through the main looper, so the looper must be idled before the shadow
        // reports it finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).getIsJobFinished())
        assertFalse(shadowOf(service).getIsRescheduleNeeded())
    }

    @Test
    fun listenersAreNotifiedOutsideTheLock() {
        val processor = JobProcessor()
        val seen = ArrayList<String>()
        processor.listeners.add(object : CompletionListener {
            override fun onComplete(task: Task<*>) {}
            // Clearing the list from inside the callback does not disturb the notification in
            // progress, and holdsLock records that the lock is no longer held by then.
            override fun onCompleted(id: JobId, needsReschedule: Boolean) {
                seen.add("${id.workSpecId}/$needsReschedule/${Thread.holdsLock(processor.lock)}")
                processor.listeners.clear()
            }
        })
        run(processor, JobId("w"), 19)
        assertEquals(listOf("w/false/false"), seen)
    }

    @Test
    fun updateAppliedAndReleaseRunsEvenWhenTheTaskFails() {
        val update = Update("x")
        var applied: Update? = null
        run(UpdateTarget { applied = it }, update, 15)
        assertSame(update, applied)
        var released = 0
        // The release runs even though the task throws, and the task's exception still reaches the
        // caller.
        assertThrows(IllegalStateException::class.java) { run(Runnable { error("x") }, Releasable { released++ }, 24) }
        assertEquals(1, released)
    }

    @Test
    fun webViewStartUpIsReported() {
        val plain = StartupTimingInfo().apply { executor = Executors.newSingleThreadExecutor() }
        // This run posts to the main looper. After idling, the timing result is set and the
        // executor has been shut down.
        TaskRunner(ExecutorWrapper(plain.executor), plain, RuntimeEnvironment.getApplication()).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(plain.result != null && plain.executor.isShutdown)

        val glued = StartupTimingInfo().apply { executor = Executors.newSingleThreadExecutor() }
        // The tagged callback records the event's 42 as the ready time on its own executor, which
        // is awaited before the result is read.
        run(TaggedCallback(glued, 11), WindowEvent(42L), 26)
        glued.executor.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(42L, glued.result.readyAtMillis)
    }

    @Test
    fun cancelledBindingIsNotHandedOver() {
        val bound = ArrayList<PendingBinding>()
        val target = BindingTarget { bound.add(it) }
        val live = PendingBinding()
        run(live, target, 99)
        // A cancelled binding is not handed to the target. The live one is handed over and
        // remembers its target.
        run(PendingBinding().apply { cancelled = true }, target, 99)
        assertEquals(listOf(live), bound)
        assertSame(target, live.target)
    }
}
