/*
 * Builds the intent that opens GuideActivity and passes the reason's enum name under the "reason"
 * extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.dorrezo.app.setup.GuideActivity;

public final class GuideIntents {
    public static Intent createIntent(Context context, GuideReason reason, DefaultArgs args) {
        return new Intent(context, GuideActivity.class).putExtra("reason", reason.name());
    }
}
