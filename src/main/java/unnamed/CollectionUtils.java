/*
 * Clamps numbers to ranges and wraps Kotlin and Java list helpers for Java callers.
 */
package unnamed;

public final class CollectionUtils {
    /**
     * For example, coerceIn(15, 0, 10) gives 10 and coerceIn(-3, 0, 10) gives 0. An inverted range
     * throws instead.
     */
    public static long coerceIn(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Does not check the range. NaN passes through unchanged, because both comparisons are false.
     */
    public static float coerceIn(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    // Note the order: the maximum comes before the minimum.
    public static int clamp(int value, int max, int min) {
        return value < min ? min : Math.min(value, max);
    }

    public static java.util.List listOf(Object item) {
        return java.util.Collections.singletonList(item);
    }

    /**
     * Returns a read-only view, so later changes to items still show through it.
     */
    public static java.util.List readOnlyList(java.util.ArrayList items) {
        return java.util.Collections.unmodifiableList(items);
    }
}
