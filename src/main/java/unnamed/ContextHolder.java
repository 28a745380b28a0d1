/*
 * Wraps a base Context and forwards every call to it.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/** A context that holds another one. */
public class ContextHolder extends ContextWrapper {
    public ContextHolder(Context base) {
        super(base);
    }
}
