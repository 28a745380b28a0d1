/*
 * Routes every element of a source flow through a transform in a given flow context. Each collect
 * wraps the downstream collector in a new ChannelCollector and collects the source through it.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class TransformedFlow implements Flow {
    public final Flow source;
    public final FlowContext context;
    public final SuspendBlock transform;

    public TransformedFlow(Flow buffered, FlowContext context, SuspendBlock transform) {
        this.source = buffered;
        this.context = context;
        this.transform = transform;
    }

    @Override
    public final Object collect(CallEventHandler flowCollector, Continuation continuation) {
        ChannelCollector scopedFlowCollector = new ChannelCollector(flowCollector, context, transform, (byte) 2);
        Object obj = source.collect(scopedFlowCollector, continuation);
        // The suspension marker is passed up unchanged; any other completion is reported as Unit.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return UnitValue.INSTANCE;
    }
}
