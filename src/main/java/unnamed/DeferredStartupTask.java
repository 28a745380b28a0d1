/*
 * Runs a deferred startup step chosen by kind.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import org.dorrezo.app.MainActivity;

/**
 * Kind 4 (the application, after onCreate): the controller checks the session, which brings the
 * page and the call service up when signed in. Kind 12 (MainActivity, 4 s after onCreate): a page
 * that has not loaded by then shows the failure view.
 */
public final class DeferredStartupTask implements Runnable {
    public final Object target;
    public final byte kind;

    public DeferredStartupTask(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 4 takes the activity path, so target must then be a MainActivity.
        if (kind == 4) {
            CallController.getInstance((Context) target).checkSession();
            return;
        }
        MainActivity activity = (MainActivity) target;
        // The flag is set before showing the view, so a second run does nothing. If loading
        // already finished, the failure view stays hidden.
        if (!activity.loadFinished) {
            activity.loadFinished = true;
            activity.failureView.setVisibility(View.VISIBLE);
        }
    }
}
