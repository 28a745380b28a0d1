package unnamed;

import android.media.AudioManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** AudioManager modes: normal and ringtone ring; in a call or in communication only the call-waiting tone plays. */
public final class RingStateSets {
    public static final Set<Integer> ringingModes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(AudioManager.MODE_NORMAL, AudioManager.MODE_RINGTONE)));
    public static final Set<Integer> suppressedModes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(AudioManager.MODE_IN_CALL, AudioManager.MODE_IN_COMMUNICATION)));
}
