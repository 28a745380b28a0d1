package unnamed;

/**
 * Layout constraints packed in a long as four 16-bit fields, high to low: minWidth, maxWidth,
 * minHeight, maxHeight. A max of 0xFFFF means no limit.
 */
public final class ConstraintUtils {

    public static int minWidth(long constraints) {
        return (int) (constraints >>> 48);
    }

    public static int maxWidth(long constraints) {
        return max((int) (constraints >>> 32) & 0xFFFF);
    }

    public static int minHeight(long constraints) {
        return (int) (constraints >>> 16) & 0xFFFF;
    }

    public static int maxHeight(long constraints) {
        return max((int) constraints & 0xFFFF);
    }

    private static int max(int value) {
        return value == 0xFFFF ? Integer.MAX_VALUE : value;
    }
}
