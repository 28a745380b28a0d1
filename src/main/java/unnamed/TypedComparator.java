/*
 * Holds several orderings in one Comparator class, and the byte kind picks which applies. The
 * orderings cover byte arrays, ranked items, weighted spans, view nodes by z index, or a shared
 * default comparison.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TypedComparator implements Comparator {
    public final byte kind;

    public TypedComparator(byte arg) {
        kind = arg;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0: {
                byte[] firstBytes = (byte[]) first;
                byte[] secondBytes = (byte[]) second;
                // Shorter arrays sort first; equal lengths compare byte by byte.
                if (firstBytes.length == secondBytes.length) {
                    for (int i = 0; i < firstBytes.length; i++) {
                        byte left = firstBytes[i];
                        byte right = secondBytes[i];
                        if (left != right) {
                            // Bytes compare as signed values, so 0x80 (-128) sorts before 0x01.
                            // For example, [1, 2] against [1, 5] gives -3.
                            return left - right;
                        }
                    }
                    return 0;
                }
                // For example, a 2-byte array against a 3-byte one gives -1.
                return firstBytes.length - secondBytes.length;
            }
            case 1:
                return ComparisonsKt.compareValues(((RankedItem) first).rank, ((RankedItem) second).rank);
            case 2:
                // Orders by span length, end minus start. For example, spans 2..5 and 0..5 give 3
                // - 5 = -2.
                return ((WeightedItem) first).end - ((WeightedItem) first).start - (((WeightedItem) second).end - ((WeightedItem) second).start);
            case 3:
                float getZIndex = ((ViewNode) first).layout.placeable.zIndex;
                float secondValue = ((ViewNode) second).layout.placeable.zIndex;
                // Nodes with equal z index fall back to their place order; otherwise Float.compare
                // decides.
                return getZIndex == secondValue ? ComparisonsKt.compareValues(((ViewNode) first).placeOrder(), ((ViewNode) second).placeOrder()) : Float.compare(getZIndex, secondValue);
            default:
                // Any other kind defers to the shared default comparison, whose result arrives
                // boxed as a Number.
                return ((Number) Comparators.DEFAULT.invoke(first, second)).intValue();
        }
    }
}
