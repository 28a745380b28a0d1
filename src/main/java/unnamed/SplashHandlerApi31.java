/*
 * After the base class stores the listener, forwards the activity's splash-screen exit animation
 * to the listener's onSplashExit; getSplashScreen needs API 31.
 */
package unnamed;

import android.app.Activity;

public class SplashHandlerApi31 extends SplashHandler {
    public SplashHandlerApi31(Activity activity) {
        super(activity);
    }

    @Override
    public void setExitListener(ActivityCallback listener) {
        super.setExitListener(listener);
        activity.getSplashScreen().setOnExitAnimationListener(listener::onSplashExit);
    }
}
