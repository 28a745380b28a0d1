package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** AudioManager modes: normal and ringtone ring; in a call or in communication only the call-waiting tone plays. */
public final class RingStateSets {
    public static final Set<Integer> ringingModes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(0, 1)));
    public static final Set<Integer> suppressedModes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(2, 3)));
}
