package unnamed;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/** Light or dark icons on the system bars; kind 0 below API 30, kind 1 from 30. */
public class SystemBarsController {
    private final WindowInsetsControllerCompat controller;

    public SystemBarsController(Window window, ViewWrapper view, byte kind) {
        controller = new WindowInsetsControllerCompat(window, (View) view.target);
    }

    public final void setLightStatusBars(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    public final void setLightNavigationBars(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }
}
