/*
 * Collects each value through a transform, which gets the downstream collector and the value. The
 * transform decides what reaches downstream, so it may drop, change or repeat values. context and
 * kind are stored but not read by invoke.
 */
package unnamed;

/** Collects each value through the transform, which gets the downstream collector and the value. */
public final class ChannelCollector implements CallEventHandler {
    public final CallEventHandler downstream;
    public final FlowContext context;
    public final SuspendBlock transform;
    public final byte kind;

    public ChannelCollector(CallEventHandler downstream, FlowContext context, SuspendBlock transform, byte kind) {
        this.downstream = downstream;
        this.context = context;
        this.transform = transform;
        this.kind = kind;
    }

    /**
     * Returns whatever the transform returns, which includes a suspension marker when the
     * transform suspends.
     */
    @Override
    public Object invoke(Object value, Suspension continuation) {
        return transform.invoke(downstream, value, continuation);
    }
}
