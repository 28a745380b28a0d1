/*
 * Finishes an insets animation when its animator ends by pinning the fraction at full, then
 * running the end callbacks for the view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final InsetsAnimationState target;
    public final View view;

    public AnimationEndListener(InsetsAnimationState target, View view) {
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // This is set before dispatch, so end handlers read a fraction of 1.
        this.target.animation.setFraction(1.0f);
        InsetsCallbacks.dispatchEnd(this.target, this.view);
    }
}
