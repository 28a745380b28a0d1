package unnamed;

/** The running state of an animation: value, velocity and the time of the last frame. */
public final class AnimatedValue {
    public final MutableValue valueState;
    public VectorValue velocityVector;
    // Long.MIN_VALUE: no frame yet
    public long lastFrameTime = Long.MIN_VALUE;

    // mask flags the arguments left at their defaults; the defaults are the field values above
    public AnimatedValue(SplashHandler converter, Object initialValue, VectorValue velocity, int mask) {
        this.valueState = ComposableFunctions.stateOf(initialValue);
        if (velocity == null) {
            velocity = (VectorValue) ((MuteChangeListener) converter.toVector).apply(initialValue);
            for (int i = 0; i < velocity.size(); i++) {
                velocity.set(0.0f, i);
            }
        }
        this.velocityVector = velocity;
    }
}
