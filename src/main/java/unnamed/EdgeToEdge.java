/*
 * Lets an activity draw behind the system bars.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** Lets an activity draw behind the system bars (edge to edge). */
public final class EdgeToEdge {
    /** Transparent bars; their icons are set later from the content's colour. */
    public static void enable(Activity activity) {
        enable(activity, null, null);
    }

    public static void enable(Activity activity, SystemBarStyle statusBar, SystemBarStyle navigationBar) {
        Window window = activity.getWindow();
        // API 30 and later stop the decor from fitting the system windows. Older versions set the
        // equivalent layout flags instead.
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // A null style makes that bar fully transparent. Otherwise the style's scrim colour is
        // used.
        window.setStatusBarColor(statusBar == null ? Color.TRANSPARENT : statusBar.scrim(activity.getResources()));
        window.setNavigationBarColor(navigationBar == null ? Color.TRANSPARENT : navigationBar.scrim(activity.getResources()));
        // The kind byte picks the bar controller's path: 1 on API 30 and later, 0 before.
        SystemBarsController bars = new SystemBarsController(window, new ViewWrapper(window.getDecorView()),
                (byte) (Build.VERSION.SDK_INT >= 30 ? 1 : 0));
        if (statusBar != null) {
            // Light bars, meaning dark icons, are used when the style is not dark. Without a
            // style, the icons are left as they are.
            bars.setLightStatusBars(!statusBar.isDark(activity.getResources()));
        }
        if (navigationBar != null) {
            bars.setLightNavigationBars(!navigationBar.isDark(activity.getResources()));
        }
    }
}
