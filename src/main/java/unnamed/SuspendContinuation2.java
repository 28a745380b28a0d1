package unnamed;

public final class SuspendContinuation2 extends Continuation2 {

   public Object flow;
   public boolean state;
   public final SuspendTask started;
   public int result;
   public LockHandle lock;

   public SuspendContinuation2(SuspendTask lazyRequest, Continuation2 frame) {
      super(frame);
      this.started = lazyRequest;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.flow = obj;
      // Sets the sign bit of `result` before execute is called again with this continuation.
      this.result |= Integer.MIN_VALUE;
      return this.started.execute(null, this);
   }
}
