package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Whether bar content is dark: kind 19 always, any other kind when the night theme is on. */
public final class BarStyleLambda {
    public final byte kind;

    public BarStyleLambda(byte kind) {
        this.kind = kind;
    }

    public boolean test(Resources resources) {
        return kind == 19 || (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
