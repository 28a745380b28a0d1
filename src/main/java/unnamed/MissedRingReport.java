/*
 * An immutable pair of values: the number of missed rings and whether that number is confirmed.
 */
package unnamed;

/** Rings the server pushed to this phone that never reached it; confirmed once one of them is over. */
public final class MissedRingReport {
    public final int count;
    public final boolean confirmed;

    public MissedRingReport(int count, boolean confirmed) {
        this.count = count;
        this.confirmed = confirmed;
    }
}
