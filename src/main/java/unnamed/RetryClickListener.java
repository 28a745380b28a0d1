package unnamed;

import android.view.View;
import android.webkit.WebView;

import org.dorrezo.app.MainActivity;

/** The failure view's Retry: loads the page again, in a new WebView if the last one is gone. */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.failureView.setVisibility(View.GONE);
        WebBridge.retryCount = 0;
        WebView web = WebBridge.obtain(activity);
        if (web.getParent() == null) {
            if (WebBridge.contextWrapper != null) {
                WebBridge.contextWrapper.setBaseContext(activity);
            }
            WebBridge.activity = activity;
            activity.attachWebView(web);
        }
        WebBridge.open(activity, WebBridge.currentUrl != null ? WebBridge.currentUrl : UrlHelper.homeUrl, true);
    }
}
