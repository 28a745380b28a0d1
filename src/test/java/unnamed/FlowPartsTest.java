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
import kotlin.coroutines.intrinsics.CoroutineSingletons;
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
        ScheduledFuture<?> future = executor.schedule(() -> { }, 1, TimeUnit.HOURS);
        new CancelHandler(future, (byte) 0).onCancel(null);
        assertTrue(future.isCancelled());
        executor.shutdown();
        List<Object> seen = new ArrayList<>();
        Throwable cause = new Throwable();
        new CancelHandler((MuteChangeListener) seen::add, (byte) 1).onCancel(cause);
        new CancelHandler((Disposable) () -> seen.add("disposed"), (byte) 2).onCancel(cause);
        assertEquals(List.of(cause, "disposed"), seen);
    }

    @Test
    public void transformedFlowCollectsItsSourceThroughTheTransform() {
        List<Object> collectors = new ArrayList<>();
        Object[] answer = {null};
        Flow source = (collector, continuation) -> {
            collectors.add(collector);
            return answer[0];
        };
        CallEventHandler downstream = (value, continuation) -> value;
        TransformedFlow flow = new TransformedFlow(source, null, null);
        assertSame(Unit.INSTANCE, flow.collect(downstream, null));
        assertSame(downstream, ((ChannelCollector) collectors.get(0)).downstream);
        answer[0] = CoroutineSingletons.COROUTINE_SUSPENDED;
        assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, flow.collect(downstream, null));
    }

    @Test
    public void toLongConverterMapsFalseToEmptyAndAnIntToItsTime() {
        assertEquals(TimeValue.EMPTY, ((TimeValue) ToLongConverter.INSTANCE.convert(false)).millis);
        assertEquals(1500L, ((TimeValue) ToLongConverter.INSTANCE.apply(1500)).millis);
    }
}
