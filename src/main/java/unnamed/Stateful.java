/*
 * Interface for objects that expose a Dispatcher and report whether they are connected.
 */
package unnamed;

public interface Stateful {
    Dispatcher getDispatcher();

    boolean isConnected();
}
