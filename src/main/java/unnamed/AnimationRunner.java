package unnamed;

/** An animation from an initial value to a target along a spec. */
public final class AnimationRunner {
    public final TweenSpec spec;
    public final SplashHandler converter;
    public final Object targetValue;
    private final VectorValue start;
    private final VectorValue end;

    public AnimationRunner(TweenSpec spec, SplashHandler converter, Object initialValue, Comparable targetValue, VectorValue initialVelocity) {
        this.spec = spec;
        this.converter = converter;
        this.targetValue = targetValue;
        this.start = (VectorValue) ((MuteChangeListener) converter.toVector).apply(initialValue);
        this.end = (VectorValue) ((MuteChangeListener) converter.toVector).apply(targetValue);
    }

    public Object valueAt(long playTimeNanos) {
        if (playTimeNanos >= spec.durationNanos()) {
            return targetValue;
        }
        float fraction = spec.fraction(playTimeNanos);
        VectorValue value = (VectorValue) ((MuteChangeListener) converter.toVector).apply(targetValue);
        for (int i = 0; i < value.size(); i++) {
            value.set(start.get(i) + (end.get(i) - start.get(i)) * fraction, i);
        }
        return ((MuteChangeListener) converter.fromVector).apply(value);
    }
}
