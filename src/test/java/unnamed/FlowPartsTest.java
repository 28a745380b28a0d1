/*
 * Exercises three small pieces that plug into coroutine and callback code: a cancel handler whose
 * byte kind picks what it does on cancellation, a flow wrapper that runs every upstream value
 * through a suspend transform before the downstream collector sees it, and a converter from raw
 * values to time values. Plain lambdas stand in for the collectors and continuations, so every
 * result is checked synchronously without a coroutine dispatcher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function3;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowPartsTest {
    @Test
    public void cancelHandlerCancelsTheFutureHandsOnTheCauseOrDisposes() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // The hour-long delay keeps the task pending, so isCancelled can only turn true because
        // the handler cancelled it.
        ScheduledFuture<?> future = executor.schedule(() -> { }, 1, TimeUnit.HOURS);
        new CancelHandler(future, (byte) 0).onCancel(null);
        assertTrue(future.isCancelled());
        executor.shutdown();
        List<Object> seen = new ArrayList<>();
        Throwable cause = new Throwable();
        // Kind 1 hands the cancellation cause to the listener, and kind 2 ignores the cause and
        // disposes. Both append to the same list, so the assertion also checks their order.
        new CancelHandler((MuteChangeListener) seen::add, (byte) 1).onCancel(cause);
        new CancelHandler((Disposable) () -> seen.add("disposed"), (byte) 2).onCancel(cause);
        assertEquals(List.of(cause, "disposed"), seen);
    }

    @Test
    public void transformedFlowHandsEachValueThroughTheTransformDownstreamInOrder() {
        Object[] answer = {null};
        // The source hands its continuation straight to the collector and returns whatever answer
        // holds, which lets the second collect act as if the upstream had suspended.
        Flow source = (collector, continuation) -> {
            collector.invoke("alpha", (Suspension) continuation);
            collector.invoke("beta", (Suspension) continuation);
            return answer[0];
        };
        Function3<CallEventHandler, Object, Continuation<Object>, Object> upperCase = (downstream, value, continuation) ->
                downstream.invoke(((String) value).toUpperCase(), (Suspension) continuation);
        List<Object> received = new ArrayList<>();
        CallEventHandler downstream = (value, continuation) -> received.add(value);
        TransformedFlow flow = new TransformedFlow(source, null, new SuspendBlock(upperCase, null, null, (byte) 2));
        // A source that finishes without suspending makes collect return Unit, after both values
        // have gone through the transform in order.
        assertSame(Unit.INSTANCE, flow.collect(downstream, null));
        assertEquals(List.of("ALPHA", "BETA"), received);
        answer[0] = CoroutineSingletons.COROUTINE_SUSPENDED;
        // When the upstream returns the suspension marker, collect passes that marker back instead
        // of Unit.
        assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, flow.collect(downstream, null));
    }

    @Test
    public void toLongConverterMapsFalseToEmptyAndAnIntToItsTime() {
        // false maps to the empty time value, while an int becomes a time of that many
        // milliseconds.
        assertEquals(TimeValue.EMPTY, ((TimeValue) ToLongConverter.INSTANCE.convert(false)).millis);
        assertEquals(1500L, ((TimeValue) ToLongConverter.INSTANCE.apply(1500)).millis);
    }
}
