/*
 * An empty class with no state; LayoutConfig keeps one shared instance of it.
 */
package unnamed;

public final class LayoutDefaults {
}
