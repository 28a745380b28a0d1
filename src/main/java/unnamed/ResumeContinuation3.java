package unnamed;

public final class ResumeContinuation3 extends Continuation2 {
    public Object result;
    public int resultBits;
    public final SuspendEntry owner;

    public ResumeContinuation3(SuspendEntry suspendEntry, Continuation2 continuation) {
        super(continuation);
        this.owner = suspendEntry;
    }

    @Override
    public final Object resume(Object object) {
        this.result = object;
        // Sets the sign bit to mark the resume before re-entering the owner; other bits stay as
        // they are.
        this.resultBits |= Integer.MIN_VALUE;
        return this.owner.continueWith(this);
    }
}
