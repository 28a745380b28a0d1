/*
 * Wraps the WindowInsetsAnimationCompat that InsetsCallbacks.dispatchEnd hands to the onEnd
 * callback of each view.
 */
package unnamed;

import androidx.core.view.WindowInsetsAnimationCompat;

/** An insets animation run by an animator (API 21-29 path of WindowInsetsAnimationCompat). */
public final class InsetsAnimationState {
    public final WindowInsetsAnimationCompat animation;

    public InsetsAnimationState(WindowInsetsAnimationCompat animation) {
        this.animation = animation;
    }
}
