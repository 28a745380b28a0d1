/*
 * Receives kotlin's create calls and hands them to the abstract create(completion, value). A plain
 * CoroutineScope is first wrapped as a CoroutineScope2 built from its getCoroutineContext.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendFunction;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.ProducerScope;

/** A suspend lambda whose create takes the completion first; kotlin's create(value, completion) is bridged to it. */
public abstract class SuspendLambda extends ContinuationImpl implements SuspendFunction {
    public SuspendLambda(int arity, Continuation completion) {
        super(completion);
    }

    public abstract Continuation create(Continuation completion, Object value);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The bodies cast a scope receiver to CoroutineScope2.
        if (value instanceof CoroutineScope && !(value instanceof CoroutineScope2) && !(value instanceof ProducerScope)) {
            CoroutineScope scope = (CoroutineScope) value;
            value = (CoroutineScope2) scope::getCoroutineContext;
        }
        return create(completion, value);
    }

    @Override
    public final Continuation create(Continuation completion) {
        // The cast picks the abstract overload; an untyped null would match both create methods
        // and be ambiguous.
        return create(completion, (Object) null);
    }
}
