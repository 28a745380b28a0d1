package unnamed;

/** A coroutine scope tied to a lifecycle; it observes that lifecycle once registered. */
public class LifecycleOwner {
    public final LifecycleRegistry lifecycle;

    public LifecycleOwner(LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
    }
}
