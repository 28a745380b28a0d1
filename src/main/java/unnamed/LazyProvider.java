/*
 * Starts with EMPTY, whose get returns null, and keeps the DeferredHandler meanwhile. The volatile
 * delegate lets other threads see the switch.
 */
package unnamed;

/** A provider whose delegate is set once, later, when the handler waiting for it is let go. */
public final class LazyProvider {
    public static final Provider EMPTY = () -> null;
    public DeferredHandler handler;
    public volatile Provider delegate = EMPTY;

    public LazyProvider(DeferredHandler handler) {
        this.handler = handler;
    }
}
