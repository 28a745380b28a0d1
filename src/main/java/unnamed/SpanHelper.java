/*
 * Reports whether some span of a type starts or ends before the text's end, which for empty text
 * is always false. ensureInitialized only forces SupportInterop's lazy glue lookup.
 */
package unnamed;

import android.text.Spanned;

public final class SpanHelper {

    public static boolean hasSpan(Spanned spanned, Class type) {
        return spanned.nextSpanTransition(-1, spanned.length(), type) != spanned.length();
    }

    /** Has the WebView's support-library glue looked up (once) before start-up work asks it anything. */
    public static void ensureInitialized() {
        SupportInterop.isFeatureSupported("");
    }
}
