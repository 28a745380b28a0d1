/*
 * Pulls the shared stream extra out of an intent as one Uri or as a list. Either getter returns
 * null when the extra is missing.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

/** The typed EXTRA_STREAM getters of API 33. */
public final class IntentStreams {
    public static Object getUri(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    public static List getUris(Intent intent) {
        return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
