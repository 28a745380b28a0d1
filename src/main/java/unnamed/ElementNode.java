/*
 * Marks a base type for element nodes.
 */
package unnamed;

public abstract class ElementNode {
}
