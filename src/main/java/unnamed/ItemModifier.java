/*
 * Declares an empty interface used purely as a type.
 */
package unnamed;

public interface ItemModifier {
}
