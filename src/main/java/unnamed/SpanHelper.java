package unnamed;

import android.text.Spanned;

public final class SpanHelper {

    public static boolean hasSpan(Spanned spanned, Class type) {
        return spanned.nextSpanTransition(-1, spanned.length(), type) != spanned.length();
    }
}
