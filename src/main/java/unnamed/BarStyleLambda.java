package unnamed;

import android.content.res.Resources;

/** Kind 19: a bar that is always dark. */
public final class BarStyleLambda {
    public final byte kind;

    public BarStyleLambda(byte kind) {
        this.kind = kind;
    }

    public boolean isDark(Resources resources) {
        return true;
    }
}
