/*
 * Base class for lookup results such as FoundOutcome and MissingOutcome.
 */
package unnamed;

public abstract class LookupOutcome {
}
