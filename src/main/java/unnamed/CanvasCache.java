/*
 * Holds one per-thread slot, in a raw ThreadLocal shared by all callers.
 */
package unnamed;

public final class CanvasCache {
    public static final ThreadLocal local = new ThreadLocal();
}
