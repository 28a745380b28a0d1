/*
 * The found case of LookupOutcome, carrying the value that was located.
 */
package unnamed;

public final class FoundOutcome extends LookupOutcome {
    public final Object value;

    public FoundOutcome(Object value) {
        this.value = value;
    }
}
