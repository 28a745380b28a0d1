/*
 * Sets or clears the paint's shader from a brush. A non-NaN alpha is clamped to 0..1 and scaled,
 * so 0.5 gives 128; a null brush leaves alpha as it was.
 */
package unnamed;

public final class StyledPaint extends android.text.TextPaint {

    /** Paints with the brush's shader for the given size (width and height float bits), or clears it. */
    public void update(BrushValue brush, long packedSize, float alpha) {
        if (brush == null) {
            setShader(null);
            return;
        }
        setShader(brush.createShader(packedSize));
        if (!Float.isNaN(alpha)) {
            setAlpha(Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255));
        }
    }
}
