/*
 * Receives the hang-up, decline and stop-sharing broadcasts and turns each into one call on the
 * shared CallController. An intent with no action, or with any other action, does nothing, and
 * only decline uses the callId extra.
 */
package org.dorrezo.app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CallController;

public final class CallActionReceiver extends BroadcastReceiver {

    public static final String ACTION_HANG_UP = "org.dorrezo.app.action.HANG_UP";
    public static final String ACTION_DECLINE = "org.dorrezo.app.action.DECLINE";
    public static final String ACTION_STOP_SHARING = "org.dorrezo.app.action.STOP_SHARING";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dereferences both arguments so that a null one throws before any work is done.
        context.getClass();
        intent.getClass();

        // A missing callId extra becomes empty, so a decline without one is ignored instead of
        // being passed on.
        String callId = intent.getStringExtra("callId") != null ? intent.getStringExtra("callId") : "";
        CallController controller = CallController.getInstance(context);

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {

            case ACTION_HANG_UP:
                controller.hangUp();
                break;
            
            case ACTION_DECLINE:
                if (callId.length() > 0) {
                    controller.declineCall(callId);
                }
                break;

            case ACTION_STOP_SHARING:
                controller.screenShare.stop();
                break;
        }
    }
}
