/*
 * Lets a job be referred to by this type while keeping every Job operation.
 */
package unnamed;

import kotlinx.coroutines.Job;

public interface JobHandle extends Job {
}
