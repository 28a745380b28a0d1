/*
 * Wraps an Android Canvas in a final field fixed at construction.
 */
package unnamed;

import android.graphics.Canvas;

/** A drawing surface over an Android canvas. */
public final class CanvasHost {
    public final Canvas canvas;

    public CanvasHost(Canvas canvas) {
        this.canvas = canvas;
    }
}
