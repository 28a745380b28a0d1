/*
 * Null-safe equality: two nulls match; otherwise the first value's equals decides.
 */
package unnamed;

public final class ObjectUtil {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
