/*
 * The not-found LookupOutcome, shared as a single instance because it carries no data.
 */
package unnamed;

public final class MissingOutcome extends LookupOutcome {
    public static final MissingOutcome INSTANCE = new MissingOutcome();
}
