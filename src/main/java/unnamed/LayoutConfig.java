/*
 * Holds one shared LayoutDefaults instance, created when the class loads.
 */
package unnamed;

public final class LayoutConfig {
    public static final LayoutDefaults defaults = new LayoutDefaults();
}
