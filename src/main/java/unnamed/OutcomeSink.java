/*
 * Receives each LookupOutcome, found or missing, through a single emit call.
 */
package unnamed;

public interface OutcomeSink {
    void emit(LookupOutcome outcome);
}
