/*
 * Declares the suspending collect call that pushes each value into a CallEventHandler.
 */
package unnamed;

import kotlin.coroutines.Continuation;

/** A cold stream of values, handed one by one to the collector. */
public interface Flow {
    Object collect(CallEventHandler collector, Continuation continuation);
}
