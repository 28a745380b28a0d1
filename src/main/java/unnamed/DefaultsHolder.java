/*
 * Holds one shared DefaultDispatcher instance.
 */
package unnamed;

public final class DefaultsHolder {
    public static final DefaultDispatcher DEFAULT = new DefaultDispatcher();
}
