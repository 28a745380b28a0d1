/*
 * A task that computes one value and may throw any exception, checked or not.
 */
package unnamed;

public interface ValueTask {
    Object compute() throws Exception;
}
