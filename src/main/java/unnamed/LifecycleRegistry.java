/*
 * Holds the current state, starting at INITIALIZED, and the observing scopes. An observer already
 * in the list is skipped, so each one is kept only once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleRegistry {
    public LifecycleState state = LifecycleState.INITIALIZED;
    public final List<LifecycleCoroutineScope> observers = new ArrayList<>();

    public void addObserver(LifecycleCoroutineScope observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
