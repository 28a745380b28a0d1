package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Lets an activity draw behind the system bars (edge to edge). */
public final class Bootstrapper {
    /** Transparent bars; their icons are set later from the content's colour. */
    public static void init(Activity activity) {
        enableEdgeToEdge(activity, null, null);
    }

    public static void enableEdgeToEdge(Activity activity, BarStyle statusBar, BarStyle navigationBar) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBar == null ? Color.TRANSPARENT : statusBar.scrim(activity.getResources()));
        window.setNavigationBarColor(navigationBar == null ? Color.TRANSPARENT : navigationBar.scrim(activity.getResources()));
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (statusBar != null) {
            bars.setAppearanceLightStatusBars(!statusBar.isDark(activity.getResources()));
        }
        if (navigationBar != null) {
            bars.setAppearanceLightNavigationBars(!navigationBar.isDark(activity.getResources()));
        }
    }
}
