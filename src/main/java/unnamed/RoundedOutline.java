/*
 * Gives a view an oval outline over its whole bounds, so a square view, such as 48 by 48 pixels,
 * is clipped to a circle.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Kind 0: a round clip for the logo. */
public final class RoundedOutline extends ViewOutlineProvider {
    public final byte kind;

    public RoundedOutline(byte kind) {
        this.kind = kind;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
