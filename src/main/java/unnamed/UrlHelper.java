/*
 * Keeps the app's origin and home page, and checks whether a URL lies on that origin by scheme,
 * host and port.
 */
package unnamed;

import android.net.Uri;

/** The page's origin and home, and the check that a URL belongs to the app's own pages. */
public final class UrlHelper {
    public static final String appOrigin = "https://voip.example";
    public static final String homeUrl = appOrigin + "/app";

    /** True only for https URLs on the app origin's host and port. */
    public static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri origin = Uri.parse(appOrigin);
        // String.valueOf turns a missing host into "null", so the check fails instead of throwing.
        // An unstated port reads as -1, so both URLs must state the same port or neither may.
        return "https".equals(uri.getScheme()) && origin.getHost().equalsIgnoreCase(String.valueOf(uri.getHost()))
                && uri.getPort() == origin.getPort();
    }
}
