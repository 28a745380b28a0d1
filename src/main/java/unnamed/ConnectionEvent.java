/*
 * Carries one event value, fixed at construction, to a ConnectionHolder.
 */
package unnamed;

public final class ConnectionEvent {
    public final Object value;

    public ConnectionEvent(Object value) {
        this.value = value;
    }
}
