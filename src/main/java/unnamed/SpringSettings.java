/*
 * Holds a spring's damping ratio and stiffness, with a visibility threshold that may be null.
 */
package unnamed;

public final class SpringSettings {
    public final float dampingRatio;
    public final float stiffness;
    public final Float visibilityThreshold;

    public SpringSettings(float dampingRatio, float stiffness, Float visibilityThreshold) {
        this.dampingRatio = dampingRatio;
        this.stiffness = stiffness;
        this.visibilityThreshold = visibilityThreshold;
    }
}
