/*
 * Tracks how far the source has climbed through create, start and resume, and forwards every event
 * to each registered watcher.
 */
package unnamed;

import java.util.ArrayList;

/** An activity's lifecycle events for its watchers; a watcher registered late first catches up. */
public final class LifecycleDispatcher {
    private static final LifecycleEvent[] UP = {LifecycleEvent.ON_CREATE, LifecycleEvent.ON_START, LifecycleEvent.ON_RESUME};
    private final LifecycleSource source;
    private final ArrayList<LifecycleWatcher> watchers = new ArrayList<>();
    private int level;

    public LifecycleDispatcher(LifecycleSource source) {
        this.source = source;
    }

    public void register(LifecycleWatcher watcher) {
        watchers.add(watcher);
        // Replays the up events reached so far, so a watcher added while resumed first sees
        // create, start and resume.
        for (int i = 0; i < level; i++) {
            watcher.onStateChanged(source, UP[i]);
        }
    }

    public void dispatch(LifecycleEvent event) {
        // Destroy sets level 0, create or stop 1, resume 3, and start, pause or ON_ANY 2.
        level = event == LifecycleEvent.ON_DESTROY ? 0 : event == LifecycleEvent.ON_CREATE || event == LifecycleEvent.ON_STOP ? 1
                : event == LifecycleEvent.ON_RESUME ? 3 : 2;
        // Loops over a copy, so a watcher that registers another one during its callback does not
        // break the iteration.
        for (LifecycleWatcher watcher : new ArrayList<>(watchers)) {
            watcher.onStateChanged(source, event);
        }
    }
}
