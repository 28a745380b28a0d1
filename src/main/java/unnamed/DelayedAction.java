/*
 * Plays call-progress tones through RingTimer.
 */
package unnamed;

import android.media.ToneGenerator;

/** Kind 0 plays the ringback tone; kind 1 repeats the queued or dialing beep while that phase lasts. */
public final class DelayedAction implements Runnable {
    public final RingTimer timer;
    public final byte kind;

    public DelayedAction(RingTimer timer, byte kind) {
        this.timer = timer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RingTimer ringTimer = this.timer;
        switch (this.kind) {
            case 0:
                ringTimer.playTone(ToneGenerator.TONE_SUP_RINGTONE, -1, false);
                return;
            default:
                // Any state other than queued or dialing gives 0. Nothing plays, and the repeat
                // stops.
                int tone = "queued".equals(ringTimer.state) ? ToneGenerator.TONE_PROP_NACK : "dialing".equals(ringTimer.state) ? ToneGenerator.TONE_PROP_BEEP2 : 0;
                if (tone != 0) {
                    ringTimer.playTone(tone, 260, false);
                    // For example, in "dialing" a 260 ms beep plays every 900 ms until the state
                    // changes.
                    ringTimer.handler.postDelayed(this, 900L);
                }
        }
    }
}
