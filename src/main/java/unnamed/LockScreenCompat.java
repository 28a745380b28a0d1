/*
 * Lets an activity appear over the lock screen and turn the display on when it resumes.
 */
package unnamed;

import android.app.Activity;

/** The lock-screen calls of API 27. */
public final class LockScreenCompat {
    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
