/*
 * Gives each thread its own three-slot array. get returns null until that thread sets one.
 */
package unnamed;

/** Per-thread scratch array for colour space conversions (X, Y, Z). */
public final class ColorConverter {
    public static final ThreadLocal<double[]> CACHE = new ThreadLocal<>();
}
