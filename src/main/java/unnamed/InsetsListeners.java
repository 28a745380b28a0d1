/*
 * Installs an ActivityCallback as the view's window-insets listener, replacing any earlier one.
 */
package unnamed;

import android.view.View;

public final class InsetsListeners {
    public static void apply(View view, ActivityCallback listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
