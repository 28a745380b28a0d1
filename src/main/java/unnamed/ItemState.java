/*
 * Declares an interface that has no members.
 */
package unnamed;

public interface ItemState {
}
