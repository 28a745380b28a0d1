package org.dorrezo.app.call;

import android.os.Build;
import android.os.Bundle;

import org.dorrezo.app.MainActivity;

import unnamed.ActivityCallback;
import unnamed.SystemBarStyle;
import unnamed.BarStyleLambda;
import unnamed.BaseActivity;
import unnamed.EdgeToEdge;
import unnamed.ComposableContent;
import unnamed.ContentHost;
import unnamed.LockScreenCompat;

/**
 * Window for a ringing call, shown over the lock screen.
 */
public final class IncomingCallActivity extends BaseActivity {

    /**
     * Snapshot taken in onCreate; finishOrMoveToBack uses it instead of the current value.
     */
    public boolean mainActivityActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, new SystemBarStyle(0, 0, 2, new BarStyleLambda((byte) 19)), new SystemBarStyle(0, 0, 2, new BarStyleLambda((byte) 19)));
        super.onCreate(savedInstanceState);

        // API 27 and up use the activity calls; older releases need the window flags.
        if (Build.VERSION.SDK_INT >= 27) {
            LockScreenCompat.showWhenLocked(this);
            LockScreenCompat.turnScreenOn(this);
        } else {
            // Show over the lock screen and wake the screen
            int flags = android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            getWindow().addFlags(flags);
        }
        // Keep the screen on while the call rings
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainActivityActive = MainActivity.isInForeground;

        ActivityCallback contentHolder = new ActivityCallback(this, (byte) 8);
        ComposableContent content = new ComposableContent(-1455262677, true, contentHolder);
        ContentHost.setContent(this, content);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Static flag set while an instance is started, readable without a reference to the
        // activity.
        isVisible = true;
    }

    @Override
    public void onStop() {
        isVisible = false;
        super.onStop();
    }

    /**
     * finish() always runs; the task is moved back first only when both conditions below hold.
     */
    public void finishOrMoveToBack() {
        // Move the task to the back unless the main activity was in
        // the foreground or this activity is the task root
        if (!mainActivityActive && !isTaskRoot()) {
            moveTaskToBack(true);
        }

        finish();
    }

    public static volatile boolean isVisible = false;
}
