/*
 * Releases a ringtone MediaPlayer that reports an error, and unlinks it from the RingerController
 * when it is that controller's current player.
 */
package unnamed;

import android.media.MediaPlayer;

public final class RingerErrorListener implements MediaPlayer.OnErrorListener {
    public final RingerController ringer;

    public RingerErrorListener(RingerController ringerController) {
        this.ringer = ringerController;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        RingerController ringerController = this.ringer;
        // A ringtone that fails is released; the vibration goes on.
        if (ringerController.player == mediaPlayer) {
            ringerController.player = null;
        }
        mediaPlayer.release();
        // True marks the error handled, so MediaPlayer skips its completion listener.
        return true;
    }
}
