/*
 * Wraps the packed long so that a size travels as a single value.
 */
package unnamed;

/** A size: width float bits high, height float bits low. */
public final class PackedSize {
    public final long packed;

    public PackedSize(long packed) {
        this.packed = packed;
    }
}
