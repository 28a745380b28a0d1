/*
 * Holds either an activity or two MuteChangeListener converters, with the constructor used leaving
 * the other side null, and keeps the splash exit listener.
 */
package unnamed;

import android.app.Activity;

/** The activity's splash screen; the two-way converter form holds the vector conversions. */
public class SplashHandler {
    public final Activity activity;
    public final Object toVector;
    public final Object fromVector;

    public SplashHandler(Activity activity) {
        this.activity = activity;
        this.toVector = null;
        this.fromVector = null;
    }

    public SplashHandler(MuteChangeListener toVector, MuteChangeListener fromVector) {
        this.activity = null;
        this.toVector = toVector;
        this.fromVector = fromVector;
    }

    public ActivityCallback exitListener;

    /** The platform shows the splash screen from the theme; there is nothing to set up. */
    public void install() {
    }

    /** Below API 31 there is no splash screen to end. */
    public void setExitListener(ActivityCallback listener) {
        // Only stored here; SplashHandlerApi31, which has only the activity constructor, also
        // hands it to the splash screen.
        exitListener = listener;
    }
}
