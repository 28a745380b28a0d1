/*
 * Packs four layout constraints into one long, 16 bits each, with unbounded maxima stored as
 * 0xFFFF. For example, create(0, Integer.MAX_VALUE, 10, 100) gives 0x0000FFFF000A0064, and
 * maxWidth reads it back as Integer.MAX_VALUE. Each value must fit in 16 bits. A bounded maximum
 * of 0xFFFF reads back as unbounded.
 */
package unnamed;

/** Constraints packed 16 bits each: min width, max width, min height, max height; 0xFFFF is unbounded. */
public final class ConstraintUtils {
    public static long create(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        return (long) minWidth << 48 | packMax(maxWidth) << 32 | (long) minHeight << 16 | packMax(maxHeight);
    }

    private static long packMax(int max) {
        return max == Integer.MAX_VALUE ? 0xFFFF : max;
    }

    private static int unpackMax(long bits) {
        int max = (int) (bits & 0xFFFF);
        return max == 0xFFFF ? Integer.MAX_VALUE : max;
    }

    public static boolean equal(long a, long b) {
        return a == b;
    }

    /**
     * The minimum width is in the top bits, so an unsigned shift alone isolates it with no mask.
     */
    public static int minWidth(long constraints) {
        return (int) (constraints >>> 48);
    }

    public static int maxWidth(long constraints) {
        return unpackMax(constraints >>> 32);
    }

    public static int minHeight(long constraints) {
        return (int) (constraints >>> 16 & 0xFFFF);
    }

    public static int maxHeight(long constraints) {
        return unpackMax(constraints);
    }
}
