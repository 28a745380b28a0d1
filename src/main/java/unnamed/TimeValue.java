/*
 * Stores one immutable millisecond count; EMPTY is a plain long constant that callers compare
 * millis with.
 */
package unnamed;

/** A time in milliseconds; EMPTY is none. */
public final class TimeValue {
    public static final long EMPTY = 0L;
    public final long millis;

    public TimeValue(long millis) {
        this.millis = millis;
    }
}
