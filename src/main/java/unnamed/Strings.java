/*
 * Joins strings with no separator, or appends a number to a prefix.
 */
package unnamed;

public final class Strings {
    public static String concat(String... parts) {
        return String.join("", parts);
    }

    /** "shared-" and 3 give "shared-3". */
    public static String numbered(int number, String prefix) {
        return prefix + number;
    }
}
