/*
 * Forwards everything to the shared Dispatchers.Default.
 */
package unnamed;

import kotlinx.coroutines.Dispatchers;

/** The default dispatcher, added to a context that names none. */
public final class DefaultDispatcher extends ContextDispatcher {
    DefaultDispatcher() {
        super(Dispatchers.getDefault());
    }
}
