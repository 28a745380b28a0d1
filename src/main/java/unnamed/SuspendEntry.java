/*
 * One method, continueWith, takes a ResumeContinuation and returns an untyped result.
 */
package unnamed;

/** A suspend function that its continuation re-enters on resume. */
public interface SuspendEntry {
    Object continueWith(ResumeContinuation continuation);
}
