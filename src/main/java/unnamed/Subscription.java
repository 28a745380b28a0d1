/*
 * A single-method interface, so a lambda can implement it.
 */
package unnamed;

/** A subscription of the main screen; dispose() ends it. */
public interface Subscription {
    void dispose();
}
