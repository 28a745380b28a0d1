/*
 * Sets one light-appearance bit for one bar at a time: kind 1 goes through the window's insets
 * controller, and any other kind through the decor view's system UI flags.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/** Light or dark icons on the system bars; kind 0 below API 30 (view flags), kind 1 from 30 (insets controller). */
public class SystemBarsController {
    public final Window window;
    public final ViewWrapper view;
    public final byte kind;

    public SystemBarsController(Window window, ViewWrapper view, byte kind) {
        this.window = window;
        this.view = view;
        this.kind = kind;
    }

    public final void setLightStatusBars(boolean light) {
        set(light, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public final void setLightNavigationBars(boolean light) {
        set(light, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    private void set(boolean light, int appearance, int flag) {
        if (kind == 1) {
            // The mask limits the change to this bar's bit, so the other bar's appearance is kept.
            window.getInsetsController().setSystemBarsAppearance(light ? appearance : 0, appearance);
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The flags are read, changed and written back, so with the light navigation flag already
        // set, setLightStatusBars(true) leaves both flags on.
        decor.setSystemUiVisibility(light ? flags | flag : flags & ~flag);
    }
}
