package unnamed;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

/** A job that completes with a value or a failure; while not complete its state is itself. */
public final class ResultJob implements Stateful {
    public final CompletableDeferred<Object> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);

    public boolean isCompleted() {
        return deferred.isCompleted();
    }

    public Object getState() {
        if (!deferred.isCompleted()) {
            return this;
        }
        Throwable failure = deferred.getCompletionExceptionOrNull();
        return failure != null ? new Failure(failure) : deferred.getCompleted();
    }

    public boolean complete(Object value) {
        return deferred.complete(value);
    }

    public boolean completeExceptionally(Throwable failure) {
        return deferred.completeExceptionally(failure);
    }

    @Override
    public Dispatcher getDispatcher() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return deferred.isActive();
    }
}
