/*
 * Compares packed values by their raw bits. UNSPECIFIED is NaN's bit pattern in the low 32 bits.
 */
package unnamed;

public final class Comparisons {
    // TextUnit.Unspecified: no unit, NaN
    public static final long UNSPECIFIED = Float.floatToRawIntBits(Float.NaN) & 0xFFFFFFFFL;

    /**
     * Bit equality, so two packed NaN values compare equal even though NaN never equals NaN as a
     * float.
     */
    public static boolean isSame(long a, long b) {
        return a == b;
    }
}
