/*
 * Holds one volatile reference, so a write is visible to later reads on other threads.
 */
package unnamed;

public final class Holder {
    public volatile Object state;
}
