package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/** The work a session runs, by id, and the ids cancelled. */
public final class CallSession {
    public final Map<String, Future<?>> running = new ConcurrentHashMap<>();
    public final Set<String> cancelled = ConcurrentHashMap.newKeySet();
}
