/*
 * Fades out the connecting cover once.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.dorrezo.app.MainActivity;

/** Kind 5: fades out the "connecting" cover once; later runs find it gone and do nothing. */
public final class CoverRemover implements Runnable {
    public final MainActivity activity;
    public final LinearLayout cover;
    public final ViewGroup decor;
    public final byte kind;

    public CoverRemover(MainActivity activity, LinearLayout cover, ViewGroup decor, byte kind) {
        this.activity = activity;
        this.cover = cover;
        this.decor = decor;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Identity check: only the cover the activity still shows is removed. A repeat run, or a
        // run for an older cover, returns here.
        if (activity.coverView != cover) {
            return;
        }
        // Cleared before the 200 ms fade starts, so a run during the fade already returns early.
        activity.coverView = null;
        // When the fade ends, a TaskRunner of kind 18 gets decor and cover.
        cover.animate().alpha(0f).setDuration(200L).withEndAction(new TaskRunner(decor, cover, (byte) 18));
    }
}
