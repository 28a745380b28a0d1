/*
 * Resuming stores the value in result, flags label and passes this frame back to the owning
 * SuspendEntry's continueWith.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final SuspendEntry owner;

    public ResumeContinuation(SuspendEntry suspendEntry, ContinuationFrame continuation) {
        super(continuation);
        this.owner = suspendEntry;
    }

    @Override
    public final Object resume(Object object) {
        this.result = object;
        // ORs in the sign bit and keeps the lower bits, so label 2 becomes Integer.MIN_VALUE plus
        // 2.
        this.label |= Integer.MIN_VALUE;
        return this.owner.continueWith(this);
    }
}
