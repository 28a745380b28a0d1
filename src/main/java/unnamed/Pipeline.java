/*
 * Pairs a flow context with a channel buffer that each pipeline creates for itself.
 */
package unnamed;

public final class Pipeline {

    public final FlowContext context;
    public final ChannelBuffer buffer = new ChannelBuffer((byte) 5);

    public Pipeline(FlowContext context) {
        this.context = context;
    }
}
