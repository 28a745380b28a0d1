/*
 * Checks that MuteStateReceiver reports the microphone mute state only for the mute-changed
 * broadcast. After muting, one broadcast yields true, while a screen-on intent and a null intent
 * add nothing.
 */
package androidx.core.telecom.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuteStateReceiverTest {
    @Test
    public void passesTheMicrophoneMuteStateOnItsBroadcastOnly() {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> seen = new ArrayList<>();
        MuteStateReceiver receiver = new MuteStateReceiver(muted -> seen.add(muted));
        context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED), Context.RECEIVER_EXPORTED);
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);
        // The intent carries no extras, so the true that is seen must come from AudioManager's
        // state.
        context.sendBroadcast(new Intent(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED));
        // The broadcast waits on the main looper until this idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        receiver.onReceive(context, null);
        // A list holding exactly one true shows that both direct calls were ignored.
        assertEquals(List.of(true), seen);
    }
}
