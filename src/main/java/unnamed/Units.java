/*
 * Packs whole sp values into TextUnit longs; e.g. 16 becomes 16.0f with bits 0x41800000, giving
 * 0x141800000.
 */
package unnamed;

public final class Units {
    private static final long SP = 1L << 32;

    /** A TextUnit in sp: the unit in the high bits, the value's float bits in the low 32. */
    public static long of(int value) {
        return SP | (Float.floatToRawIntBits(value) & 0xFFFFFFFFL);
    }
}
