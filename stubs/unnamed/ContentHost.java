package unnamed;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for Compose's setContent (Compose is not in this build): the content builds plain Views
 * into a frame that becomes the activity's content view.
 */
public final class ContentHost {
    public static void setContent(Activity activity, ComposableContent content) {
        // This always builds a new frame, while Compose reuses an existing content view.
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        content.block.invoke(frame, 0);
    }
}
