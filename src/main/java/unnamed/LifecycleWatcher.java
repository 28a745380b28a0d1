/*
 * Receives each lifecycle event together with the source it came from.
 */
package unnamed;

public interface LifecycleWatcher {
    void onStateChanged(LifecycleSource source, LifecycleEvent event);
}
