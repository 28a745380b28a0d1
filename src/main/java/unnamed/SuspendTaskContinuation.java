/*
 * Holds one SuspendTask run's fields between suspensions, including a LockHandle. On resume it
 * stores the result and re-enters task.execute with itself as the continuation.
 */
package unnamed;

public final class SuspendTaskContinuation extends ContinuationFrame {

   public Object result;
   public boolean state;
   public final SuspendTask task;
   public int label;
   public LockHandle lock;

   public SuspendTaskContinuation(SuspendTask task, ContinuationFrame frame) {
      super(frame);
      this.task = task;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit of `label` before execute is called again with this continuation.
      this.label |= Integer.MIN_VALUE;
      return this.task.execute(null, this);
   }
}
