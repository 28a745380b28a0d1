/*
 * Declares a receiver for ConnectionEvent values.
 */
package unnamed;

public interface ConnectionHolder {
    void onEvent(ConnectionEvent event);
}
