/*
 * Starts an asynchronously prepared ringtone only if the RingerController still holds this same
 * player and is still active, so a player replaced or stopped while preparing is not started here.
 */
package unnamed;

import android.media.MediaPlayer;

public final class RingtonePreparedListener implements MediaPlayer.OnPreparedListener {
    public final RingerController ringer;

    public RingtonePreparedListener(RingerController ringerController) {
        this.ringer = ringerController;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        RingerController ringerController = this.ringer;
        if (ringerController.player == mediaPlayer && ringerController.active) {
            mediaPlayer.start();
        }
    }
}
