/*
 * Ignores the request id and passes the action to the activity's runOnUiThread. That call runs it
 * at once when already on the UI thread and posts it otherwise.
 */
package unnamed;

import android.webkit.WebView;

import org.dorrezo.app.MainActivity;

/** Runs its action once the WebView's content is ready to draw. */
public final class VisualStateCallback extends WebView.VisualStateCallback {
    public final MainActivity activity;
    public final Runnable action;

    public VisualStateCallback(MainActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onComplete(long requestId) {
        activity.runOnUiThread(action);
    }
}
