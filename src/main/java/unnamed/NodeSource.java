/*
 * Declares an interface that declares nothing.
 */
package unnamed;

public interface NodeSource {
}
