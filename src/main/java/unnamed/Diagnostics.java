/*
 * Logs warnings under one fixed tag.
 */
package unnamed;

import android.util.Log;

public final class Diagnostics {

    public static void warn(String message) {
        Log.w("ParagraphLayout", message);
    }
}
