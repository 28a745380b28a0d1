/*
 * Holds a node's measured size and constraints and derives from them the clamped width and height
 * and a centering offset. Sizes and offsets are packed into longs, with width in the high 32 bits
 * and height in the low 32. Each setter reruns recalculate only when its value actually changes,
 * so the derived fields stay in step with both inputs.
 */
package unnamed;

public abstract class LayoutNode {
    public int width;
    public int height;
    public long measuredSize = 0;
    public long constraints = LayoutConstants.UNSET;
    public long offset = 0;

    public abstract void draw(long position, float zIndex, LayerBlock block);

    public Object getContent() {
        return null;
    }

    public final void setSize(long v) {
        if (!SizeUtils.isSameSize(measuredSize, v)) {
            measuredSize = v;
            recalculate();
        }
    }

    public final void setConstraints(long c) {
        if (!ConstraintUtils.equal(constraints, c)) {
            constraints = c;
            recalculate();
        }
    }

    public final void recalculate() {
        // Width is the measured width clamped against the constraint's min and max widths. The
        // getters below still return the unclamped measured values. For example, a measured width
        // of 100 clamped to 80 gives an x offset of (80 - 100) / 2 = -10. The mask on the height
        // half keeps a negative value from spilling into the high bits.
        width = CollectionUtils.clamp((int) (measuredSize >> 32), ConstraintUtils.maxWidth(constraints), ConstraintUtils.minWidth(constraints));
        height = CollectionUtils.clamp((int) (measuredSize & 0xFFFFFFFFL), ConstraintUtils.maxHeight(constraints), ConstraintUtils.minHeight(constraints));
        // Half the width difference in the high 32 bits, half the height difference in the low 32 bits.
        offset = (long) ((width - (int) (measuredSize >> 32)) / 2) << 32
                | 0xFFFFFFFFL & (height - (int) (measuredSize & 0xFFFFFFFFL)) / 2;
    }
    public int getHeight() {
        return (int) (measuredSize & 0xFFFFFFFFL);
    }

    public int getWidth() {
        return (int) (measuredSize >> 32);
    }
}
