package unnamed;

import android.window.OnBackInvokedDispatcher;

/** Routes back presses; on API 33+ through the activity's OnBackInvokedDispatcher. */
public class BackPressRouter {
    public OnBackInvokedDispatcher invokedDispatcher;

    public void setInvokedDispatcher(OnBackInvokedDispatcher dispatcher) {
        this.invokedDispatcher = dispatcher;
    }
}
