/*
 * Walks a view tree depth first to deliver the end of an insets animation to the callbacks stored
 * as view tags.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsAnimationCompat;

import com.antigraviti.voip_flutter.R;

public final class InsetsCallbacks {

    /** Calls onEnd on the callback tagged on each view, depth first, unless a callback stops the dispatch. */
    public static void dispatchEnd(InsetsAnimationState state, View view) {
        // A view with no callback under this tag id simply passes the walk on to its children.
        Object tag = view.getTag(R.id.insets_animation_callback);
        if (tag instanceof WindowInsetsAnimationCompat.Callback) {
            WindowInsetsAnimationCompat.Callback callback = (WindowInsetsAnimationCompat.Callback) tag;
            callback.onEnd(state.animation);
            // The stop mode prunes only this view's subtree; the parent's loop still visits the
            // view's siblings.
            if (callback.getDispatchMode() == WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, and each subtree is finished before the next
            // one starts.
            for (int i = 0; i < group.getChildCount(); i++) {
                dispatchEnd(state, group.getChildAt(i));
            }
        }
    }
}
