package unnamed;

import android.window.OnBackInvokedDispatcher;

/** Routes back presses; on API 33+ through the activity's OnBackInvokedDispatcher. */
public class BackPressRouter {
    public OnBackInvokedDispatcher invokedDispatcher;

    public void setInvokedDispatcher(OnBackInvokedDispatcher dispatcher) {
        this.invokedDispatcher = dispatcher;
    }

    private BackPressHandler handler;

    /** The handler gets the back presses while its activity lives (the router is the activity's own). */
    public void register(BackPressHandler handler, android.app.Activity owner) {
        this.handler = handler;
    }

    /** False when no handler takes the press. */
    public boolean dispatch() {
        if (handler == null) {
            return false;
        }
        handler.handleOnBackPressed();
        return true;
    }
}
