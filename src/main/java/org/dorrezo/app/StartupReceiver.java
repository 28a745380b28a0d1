/*
 * On boot-completed or package-replaced broadcasts, asks the CallController for the application
 * context to check its session; every other action is ignored.
 */
package org.dorrezo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.CallController;
import kotlin.jvm.internal.Intrinsics;

/**
 * Brings the call service back after boot or after the app package was replaced.
 */
public final class StartupReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean doBring = Intrinsics.areEqual(action, "android.intent.action.BOOT_COMPLETED");
        if (!doBring) {
            doBring = Intrinsics.areEqual(action, "android.intent.action.MY_PACKAGE_REPLACED");
        }
        if (!doBring) {
            return;
        }
        try {
            CallController.getInstance(context.getApplicationContext())
                    .checkSession();
        } catch (Exception e) {
            // The failure is logged with the broadcast action and the exception's class name, then
            // swallowed so the receiver returns normally.
            Log.w("DorrezoStartup", "The line could not be opened after " + action + ": " + e.getClass().getSimpleName());
        }
    }
}
