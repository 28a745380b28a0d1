/*
 * Keeps one ready-made packed constraint, built once through ConstraintUtils.create.
 */
package unnamed;

public final class LayoutConstants {
    // 0 to unbounded, both ways.
    public static final long UNSET = ConstraintUtils.create(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
}
