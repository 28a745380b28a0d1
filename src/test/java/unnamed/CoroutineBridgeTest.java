/*
 * Checks the coroutine glue against real kotlinx scopes, using Probe, a hand-written suspend
 * lambda. CoroutineLauncher.start and Coroutines.launch each take a scope, two nulls, the lambda
 * and 3. The first test reads the dispatcher the lambda found in its scope and waits for the job.
 * The second lets the lambda throw and catches the exception in the scope's
 * CoroutineExceptionHandler. The third checks that ResumeContinuation passes a result through its
 * owner function, then through the caller frame, into the final continuation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoroutineBridgeTest {
    // A Java suspend lambda in the shape of the app's: create takes the completion first.
    static final class Probe extends SuspendLambda implements Function2 {
        final CompletableFuture<Object> seen;
        final boolean fail;
        /**
         * Set only on copies made by create. It holds the first argument of invoke, the scope the
         * lambda runs in.
         */
        Object receiver;

        Probe(CompletableFuture<Object> seen, boolean fail, Continuation completion) {
            super(2, completion);
            this.seen = seen;
            this.fail = fail;
        }

        @Override
        public Continuation create(Continuation completion, Object value) {
            // Each run gets a fresh copy bound to the new completion and receiver, so the instance
            // handed to the launcher is never run itself.
            Probe probe = new Probe(seen, fail, completion);
            probe.receiver = value;
            return probe;
        }

        @Override
        public Object invoke(Object receiver, Object completion) {
            // Mirrors a two-argument suspend call: a copy is bound to the arguments, then its body
            // runs with Unit as the resume value.
            return ((Probe) create((Continuation) completion, receiver)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        protected Object invokeSuspend(Object result) {
            // A failure passed in as the result is rethrown before the body runs.
            ResultChecks.throwOnFailure(result);
            if (fail) {
                throw new IllegalStateException("boom");
            }
            CoroutineContext context = ((CoroutineScope2) receiver).getCoroutineContext();
            // Reports the context element stored under DispatcherKey. The first test casts it to
            // ContextDispatcher and expects Dispatchers.IO as its target.
            seen.complete(context.get(DispatcherKey.INSTANCE));
            return Unit.INSTANCE;
        }
    }

    @Test
    public void launchesAJavaSuspendLambdaOnARealScope() throws Exception {
        CompletableFuture<Object> seen = new CompletableFuture<>();
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        LaunchedJob job = CoroutineLauncher.start(scope, null, null, new Probe(seen, false, null), 3);
        ContextDispatcher dispatcher = (ContextDispatcher) seen.get(5, TimeUnit.SECONDS);
        assertSame(Dispatchers.getIO(), dispatcher.target);
        // join suspends, so it runs inside runBlocking. The job is complete afterwards.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> job.join(c));
        assertTrue(job.isCompleted());
    }

    @Test
    public void aFailedLaunchGoesToTheScopesExceptionHandler() throws Exception {
        CompletableFuture<Throwable> handled = new CompletableFuture<>();
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
                EmptyCoroutineContext.INSTANCE.plus(CoroutineExceptionHandlerKt.CoroutineExceptionHandler((c, t) -> {
                    handled.complete(t);
                    return Unit.INSTANCE;
                })));
        // Nothing else catches the thrown "boom", so it must reach the scope's handler within 5 s.
        Coroutines.launch(scope, null, null, new Probe(new CompletableFuture<>(), true, null), 3);
        assertEquals("boom", handled.get(5, TimeUnit.SECONDS).getMessage());
    }

    @Test
    public void resumeContinuationReentersItsOwnerWithTheResult() {
        List<Object> delivered = new ArrayList<>();
        Continuation<Object> end = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                delivered.add(result);
            }
        };
        ContinuationFrame caller = new ContinuationFrame(end) {
            @Override
            public Object resume(Object result) {
                return "caller got " + result;
            }
        };
        // "x" goes to the owner function, which gives "owner got x". The caller frame turns that
        // into "caller got owner got x", which is delivered to end exactly once.
        ResumeContinuation continuation = new ResumeContinuation(c -> "owner got " + c.result, caller);
        continuation.resumeWith("x");
        assertEquals(List.of("caller got owner got x"), delivered);
        assertTrue(continuation.label < 0);
    }
}
