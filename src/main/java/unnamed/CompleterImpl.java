/*
 * Completes its future at most once. The first set or setException wins and returns true; every
 * later call returns false and changes nothing.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

/** Completes its future once, with a value or an error. */
public final class CompleterImpl implements SettableResult {
    public final CompletableFuture<Object> future = new CompletableFuture<>();

    @Override
    public boolean set(Object value) {
        return future.complete(value);
    }

    @Override
    public boolean setException(Throwable error) {
        return future.completeExceptionally(error);
    }
}
