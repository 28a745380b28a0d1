/*
 * An immutable int pair with no check that start comes before end.
 */
package unnamed;

/** A span from start to end. */
public class WeightedItem {
    public final int start;
    public final int end;

    public WeightedItem(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
