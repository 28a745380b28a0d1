package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/** Paints its text with a brush sized to the paragraph, once the size is known. */
public final class PlaceholderSizeSpan extends CharacterStyle implements UpdateAppearance {
    public final BrushValue brush;
    public final MutableValue sizeState = new MutableValue(null);

    public PlaceholderSizeSpan(BrushValue brush) {
        this.brush = brush;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        Object size = sizeState.getValue();
        if (size != null) {
            paint.setShader(brush.createShader(((PackedSize) size).packed));
        }
    }
}
