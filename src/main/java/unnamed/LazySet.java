/*
 * Keeps providers in a HashSet, so adding the same provider twice queues it only once.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/** Values from providers: queued unresolved until values exists. */
public final class LazySet {
    public Set<Object> values;
    public final Set<Provider> pending = new HashSet<>();
}
