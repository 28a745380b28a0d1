/*
 * Holds the LifecycleRegistry it belongs to; addObserver there stores each scope at most once.
 */
package unnamed;

/** A coroutine scope tied to a lifecycle; it observes that lifecycle once registered. */
public class LifecycleCoroutineScope {
    public final LifecycleRegistry lifecycle;

    public LifecycleCoroutineScope(LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
    }
}
