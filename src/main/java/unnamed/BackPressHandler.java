package unnamed;

import android.webkit.WebView;

import org.dorrezo.app.MainActivity;

/** Back goes back in the page; at its first page the app moves to the back and keeps running. */
public final class BackPressHandler {
    public final MainActivity activity;

    public BackPressHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleOnBackPressed() {
        WebView web = activity.webView;
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            activity.moveTaskToBack(true);
        }
    }
}
