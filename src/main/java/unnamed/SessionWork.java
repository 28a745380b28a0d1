/*
 * Cancels work by id: the id always goes into the session's cancelled set, and a running Future is
 * removed and cancelled with interruption.
 */
package unnamed;

import java.util.concurrent.Future;

public final class SessionWork {
    /** Cancels the work with this id: it is marked cancelled and stopped if it runs. */
    public static void cancelById(CallSession session, String id) {
        session.cancelled.add(id);
        Future<?> running = session.running.remove(id);
        if (running != null) {
            running.cancel(true);
        }
    }
}
