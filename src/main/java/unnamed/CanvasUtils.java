/*
 * Gives the Android Canvas held by a CanvasHost back to callers.
 */
package unnamed;

import android.graphics.Canvas;

public final class CanvasUtils {

    public static Canvas toCanvas(CanvasHost host) {
        return host.canvas;
    }
}
