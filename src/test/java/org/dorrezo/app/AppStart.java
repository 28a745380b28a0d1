/*
 * Runs one start of the app and only prints, asserting nothing. It starts AppServer, sets
 * MainActivity up from the package's launcher intent and idles the main looper. It then prints the
 * page URL, the failure view's state and the scripts delivered or queued. Finally it finishes the
 * activity and stops the server.
 */
package org.dorrezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.dorrezo.server.AppServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WebBridge;

/**
 * Starts the app the way Android does (the README's start command, not part of the test run): the
 * server stand-in on 127.0.0.1, DorrezoApp from the manifest, MainActivity from its launcher intent.
 * Prints what the screen holds and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, resume and visible, so the page load has already been
        // requested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView comes from WebBridge's shared field, not from the activity's layout.
        WebView web = WebBridge.webView;
        System.out.println("application: " + app.getClass().getName() + ", server: " + server.base);
        System.out.println("activity: " + activity.getClass().getName() + " from " + launch);
        System.out.println("page URL: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("failure view shown: " + (activity.failureView.getVisibility() == View.VISIBLE));
        // The shadow keeps only the last evaluated script; pendingScripts lists the scripts still
        // waiting for a ready page.
        System.out.println("sent to the page: " + shadowOf(web).getLastEvaluatedJavascript()
                + ", queued for it: " + WebBridge.pendingScripts);
        activity.finish();
        server.stop();
    }
}
