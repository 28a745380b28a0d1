/*
 * Wraps an executor and hands each task straight to it. It adds no queueing, ordering or thread
 * choice of its own.
 */
package unnamed;

import java.util.concurrent.Executor;

/** The executor that WebView start-up work runs on. */
public final class ExecutorWrapper implements Executor {
    public final Executor executor;

    public ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
