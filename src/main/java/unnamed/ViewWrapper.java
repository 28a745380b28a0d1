/*
 * The target is set once and typed only as Object, so users must cast it.
 */
package unnamed;

/** Holds one object for whoever it is handed to. */
public final class ViewWrapper {
    public final Object target;

    public ViewWrapper(Object target) {
        this.target = target;
    }
}
