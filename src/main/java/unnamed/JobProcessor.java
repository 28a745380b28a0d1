/*
 * Keeps completion listeners in a plain, unsynchronized list, beside a lock object to synchronize
 * on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Runs jobs and tells its listeners when each has run. */
public final class JobProcessor {
    public final Object lock = new Object();
    public final List<CompletionListener> listeners = new ArrayList<>();
}
