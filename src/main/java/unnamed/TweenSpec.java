/*
 * Eases a tween by play time: fraction divides elapsed nanoseconds by the duration in nanoseconds,
 * clamps the result to 0..1, then applies the easing curve.
 */
package unnamed;

import android.animation.TimeInterpolator;

/** A tween: a duration and an easing curve. */
public final class TweenSpec {
    public final int durationMillis;
    public final TimeInterpolator easing;

    public TweenSpec(int durationMillis, TimeInterpolator easing) {
        this.durationMillis = durationMillis;
        this.easing = easing;
    }

    public long durationNanos() {
        return durationMillis * 1000000L;
    }

    public float fraction(long playTimeNanos) {
        // E.g. 150 ms into a 300 ms tween feeds 0.5 to the curve; past the end the input stays 1.
        return easing.getInterpolation(Math.min(1.0f, Math.max(0.0f, playTimeNanos / (float) durationNanos())));
    }
}
