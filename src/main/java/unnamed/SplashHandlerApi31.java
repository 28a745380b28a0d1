package unnamed;

import android.app.Activity;

public class SplashHandlerApi31 extends SplashHandler {
    public SplashHandlerApi31(Activity activity) {
        super(activity);
    }
}
