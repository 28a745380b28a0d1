package unnamed;

import android.app.PictureInPictureParams;

public final class PipBuilderCompat {
    /** API 31 and up. */
    public static void setAutoEnterEnabled(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }
}
