/*
 * Marks letter-spaced text that ends in an ellipsis. The span adds no margin.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/** Marks letter-spaced text that ends in an ellipsis; it adds no margin. */
public final class EllipsisSpan implements LeadingMarginSpan {

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }

    /**
     * Draws nothing, so the span leaves layout and drawing unchanged.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }
}
