/*
 * Cuts, trims and tests strings without regular expressions.
 */
package unnamed;

/** Small string helpers. */
public final class StringUtils {
    /** The first n characters of s. */
    public static String take(int n, String s) {
        // An n at or above the length returns s itself. take(3, "hello") gives "hel", and a
        // negative n throws.
        return s.length() <= n ? s : s.substring(0, n);
    }

    /** s without leading or trailing whitespace. */
    public static CharSequence trim(String s) {
        // Character.isWhitespace decides what is trimmed, so "  ab\n" gives "ab", while a
        // non-breaking space stays.
        int start = 0;
        int end = s.length();
        while (start < end && Character.isWhitespace(s.charAt(start))) start++;
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.subSequence(start, end);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, a null s throws here, since trim reads its length.
        return trim(s).length() == 0;
    }

    public static boolean contains(String s, char c) {
        return s.indexOf(c) >= 0;
    }

    public static String removePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    /** The part before the first '/', or all of s. */
    public static String firstPathSegment(String s) {
        int slash = s.indexOf('/');
        // "a/b" gives "a"; with no slash, s comes back whole.
        return slash < 0 ? s : s.substring(0, slash);
    }
}
