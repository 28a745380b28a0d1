/*
 * A result that can be completed with a value or an error.
 */
package unnamed;

public interface SettableResult {
    boolean set(Object value);

    boolean setException(Throwable error);
}
