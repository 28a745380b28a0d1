/*
 * Declares an interface with no members, used as a type only.
 */
package unnamed;

public interface Operation {
}
