/*
 * Wraps another Canvas so that drawing aimed at this object lands on canvas, the target that is
 * set before use. Only these calls are forwarded: clip queries, save and restore, translation,
 * clipping, text, text runs, rectangles, lines and paths. Any other Canvas call runs on this
 * object's own Canvas state, not on the target. Arguments and return values pass through
 * unchanged.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/** Hands the calls that Layout.draw makes on to {@link #canvas}. */
public final class CanvasDrawer extends Canvas {
    /**
     * Must be non-null before any forwarded call, or that call throws NullPointerException.
     * Reassigning it between draws redirects the next draw.
     */
    public Canvas canvas;

    /**
     * Reports the target's clip, so a layout that skips lines outside the clip judges them against
     * the surface actually drawn on.
     */
    @Override
    public boolean getClipBounds(Rect bounds) {
        return canvas.getClipBounds(bounds);
    }

    /**
     * The count comes from the target's save stack, so a later restoreToCount with it unwinds the
     * target to the matching level.
     */
    @Override
    public int save() {
        return canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void restoreToCount(int count) {
        canvas.restoreToCount(count);
    }

    @Override
    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        return canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipRect(Rect rect) {
        return canvas.clipRect(rect);
    }

    @Override
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        canvas.drawText(text, index, count, x, y, paint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }

    /**
     * Passes the context range and direction as given, so shaping across the run boundary matches
     * drawing on the target directly.
     */
    @Override
    public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
        canvas.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
    }

    @Override
    public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        canvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawRect(Rect rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        canvas.drawPath(path, paint);
    }
}
