/*
 * Builds the system-bar controller used on API 35 by passing window, view and kind unchanged to
 * SystemBarsController.
 */
package unnamed;

import android.view.Window;

/** The API 35 variant: the same insets controller calls. */
public final class SystemBarsControllerApi35 extends SystemBarsController {
    public SystemBarsControllerApi35(Window window, ViewWrapper view, byte kind) {
        super(window, view, kind);
    }
}
