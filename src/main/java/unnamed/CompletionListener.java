/*
 * Receives task completion through onComplete. onCompleted defaults to doing nothing, so only
 * onComplete must be written.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

/** Told when a task completes (the GMS await latch) or when a job has run (the job processor). */
public interface CompletionListener {
    void onComplete(Task<?> task);

    default void onCompleted(JobId id, boolean needsReschedule) {
    }
}
