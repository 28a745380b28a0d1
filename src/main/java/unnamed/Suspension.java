/*
 * A Continuation of Object that adds no members.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface Suspension extends Continuation<Object> {
}
