/*
 * Marks a dispatcher type.
 */
package unnamed;

public interface Dispatcher {
}
