/*
 * Forwards microphone mute changes to a listener: onReceive accepts only the mute-changed
 * broadcast, asks AudioManager for the current mute flag and passes it to muteListener when one is
 * set.
 */
package androidx.core.telecom.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Objects;

import unnamed.MuteChangeListener;

/**
 * A [BroadcastReceiver] that listens for microphone mute state change events and passes the new
 * microphone mute state to the provided [muteListener].
 */
public final class MuteStateReceiver extends BroadcastReceiver
{
    public MuteChangeListener muteListener;

    /**
     * Leaves muteListener null, so matching broadcasts are received but ignored until the field is
     * assigned.
     */
    public MuteStateReceiver(){}

    public MuteStateReceiver(MuteChangeListener muteListener)
    {
        this();
        Objects.requireNonNull(muteListener);
        this.muteListener=muteListener;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // A null intent gives a null action, which fails the equals check below, so nothing runs.
        String action=intent==null?null:intent.getAction();
        if(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED.equals(action))
        {
            Object systemService=context.getSystemService(Context.AUDIO_SERVICE);
            Objects.requireNonNull(systemService);
            AudioManager audioManager=(AudioManager)systemService;
            // Reading the field once means the null check and the call use the same reference.
            MuteChangeListener muteChangeListener=this.muteListener;
            if(muteChangeListener!=null)
            {
                // The mute flag comes from AudioManager at delivery time, not from the intent.
                muteChangeListener.onMuteChanged(audioManager.isMicrophoneMute());
            }
        }
    }
}
