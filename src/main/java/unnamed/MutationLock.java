/*
 * Pairs a coroutine Mutex, created unlocked, with an atomic reference to the Job of the running
 * mutation.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/** Lets one mutation run at a time; a new one cancels the one running (MutatorMutex). */
public final class MutationLock {
    public final Mutex mutex = MutexKt.Mutex(false);
    public final AtomicReference<Job> current = new AtomicReference<>();
}
