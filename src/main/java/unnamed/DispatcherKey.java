/*
 * Finds a context's dispatcher as a ContextDispatcher.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.coroutines.ContinuationInterceptor;
import kotlinx.coroutines.CoroutineDispatcher;

/** Finds a context's dispatcher, seen as a ContextDispatcher. */
public final class DispatcherKey extends AbstractCoroutineContextKey<ContinuationInterceptor, ContextDispatcher> {
    public static final DispatcherKey INSTANCE = new DispatcherKey();

    private DispatcherKey() {
        // A ContextDispatcher is returned as is. A plain dispatcher gets a fresh wrapper on every
        // lookup. Any other interceptor gives null.
        super(ContinuationInterceptor.Key, element -> element instanceof ContextDispatcher ? (ContextDispatcher) element
                : element instanceof CoroutineDispatcher ? new ContextDispatcher((CoroutineDispatcher) element) : null);
    }
}
