/*
 * Holds an animated value together with its running flag, its target, a mutation lock and
 * per-dimension bounds. runAnimation builds a runner from the current value and velocity and hands
 * it, with the lock, to LifecycleScopes.runBlock. coerceToBounds clamps a value by converting it
 * to a vector and back through the scope's converters.
 */
package unnamed;

public final class AnimationState {
    public final AnimatedValue animatable;
    public final MutableValue isRunning;
    public final MutableValue targetValue;
    public final VectorValue negativeInfinityBounds;
    public final VectorValue positiveInfinityBounds;
    public final VectorValue lowerBoundVector;
    public final VectorValue upperBoundVector;
    public final MutationLock mutex;
    public final SplashHandler scope;
    public Object pendingValue;

    /**
     * When bit 4 of i is set, the given lowerBound is discarded and becomes null.
     */
    public AnimationState(Comparable initialValue, SplashHandler scope, Float lowerBound, int i) {
        lowerBound = (i & 4) != 0 ? null : lowerBound;
        this.scope = scope;
        this.animatable = new AnimatedValue(scope, initialValue, null, 60);
        this.isRunning = ComposableFunctions.stateOf(Boolean.FALSE);
        this.targetValue = ComposableFunctions.stateOf(initialValue);
        this.mutex = new MutationLock();
        new SpringSettings(1.0f, 1500.0f, lowerBound);
        VectorValue velocity = this.animatable.velocityVector;
        boolean oneDim = velocity instanceof OneDimVector;
        // Bounds follow the dimension of the velocity vector: the one-, two- and three-dimensional
        // types get their matching infinities, and any other type gets the four-dimensional ones.
        this.negativeInfinityBounds = oneDim ? CallStateMapper.negativeInfinity1d
                : velocity instanceof TwoDimVector ? CallStateMapper.negativeInfinity2d
                : velocity instanceof ThreeDimVector ? CallStateMapper.negativeInfinity3d
                : CallStateMapper.negativeInfinity4d;
        this.positiveInfinityBounds = oneDim ? CallStateMapper.positiveInfinity1d
                : velocity instanceof TwoDimVector ? CallStateMapper.positiveInfinity2d
                : velocity instanceof ThreeDimVector ? CallStateMapper.positiveInfinity3d
                : CallStateMapper.positiveInfinity4d;
        // Both bounds start as the unbounded vectors, which is the case coerceToBounds passes
        // through untouched.
        this.lowerBoundVector = this.negativeInfinityBounds;
        this.upperBoundVector = this.positiveInfinityBounds;
    }

    /**
     * Velocity is read as a value and converted back to a vector for the runner. The runner gets
     * the spec, the current value and the target. The block also carries the last frame time and
     * runs under the state's mutex.
     */
    public static Object runAnimation(AnimationState animationState, Comparable comparable, TweenSpec specSource, ContinuationHandle continuation) {
        Object velocity = ((MuteChangeListener) animationState.scope.fromVector).apply(animationState.animatable.velocityVector);
        Object value = animationState.animatable.valueState.getValue();
        SplashHandler scope = animationState.scope;
        AnimationRunner runner = new AnimationRunner(specSource, scope, value, comparable, (VectorValue) ((MuteChangeListener) scope.toVector).apply(velocity));
        long lastFrameTime = animationState.animatable.lastFrameTime;
        MutationLock mutex = animationState.mutex;
        AnimationBlock block = new AnimationBlock(animationState, velocity, runner, lastFrameTime, null);
        return LifecycleScopes.runBlock(new SuspendBlock(mutex, block, null, (byte) 1), continuation);
    }

    /**
     * Returns input itself when both bounds equal the infinities or when no component is out of
     * range. Otherwise each offending component of the converted vector is clamped in place, and
     * the vector is converted back. Example: with lower 0 and upper 10, input 12 gives 10, while 7
     * comes back as the same object.
     */
    public final Object coerceToBounds(Object input) {
        VectorValue negative = this.negativeInfinityBounds;
        VectorValue lower = this.lowerBoundVector;
        boolean equals = lower.equals(negative);
        VectorValue upper = this.upperBoundVector;
        if (!equals || !upper.equals(this.positiveInfinityBounds)) {
            SplashHandler scope = this.scope;
            VectorValue vector = (VectorValue) ((MuteChangeListener) scope.toVector).apply(input);
            int size = vector.size();
            boolean z = false;
            for (int i = 0; i < size; i++) {
                if (vector.get(i) < lower.get(i) || vector.get(i) > upper.get(i)) {
                    vector.set(CollectionUtils.coerceIn(vector.get(i), lower.get(i), upper.get(i)), i);
                    z = true;
                }
            }
            if (z) {
                return ((MuteChangeListener) scope.fromVector).apply(vector);
            }
        }
        return input;
    }
}
