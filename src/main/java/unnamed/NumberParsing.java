/*
 * Null or non-numeric input, or a value outside the long range such as 9223372036854775808, gives
 * null.
 */
package unnamed;

/** Number parsing that gives null instead of throwing. */
public final class NumberParsing {
    public static Long toLongOrNull(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
