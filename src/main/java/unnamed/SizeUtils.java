/*
 * Compares two long sizes for exact equality.
 */
package unnamed;

public final class SizeUtils {
    public static boolean isSameSize(long a, long b) {
        return a == b;
    }
}
