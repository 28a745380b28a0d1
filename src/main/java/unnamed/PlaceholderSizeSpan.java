package unnamed;

/** The size of the paragraph a brush span paints, set once the paragraph is laid out. */
public final class PlaceholderSizeSpan {
    public final MutableValue sizeState = new MutableValue(null);
}
