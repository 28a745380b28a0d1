/*
 * Declares an empty marker interface used only as a type.
 */
package unnamed;

public interface LinkTarget {
}
