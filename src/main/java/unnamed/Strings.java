package unnamed;

public final class Strings {
    /** "shared-" and 3 give "shared-3". */
    public static String numbered(int number, String prefix) {
        return prefix + number;
    }
}
