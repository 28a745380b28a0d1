/*
 * A VectorValue of exactly three floats; it equals only another ThreeDimVector with the same
 * values.
 */
package unnamed;

public final class ThreeDimVector extends VectorValue {
    public ThreeDimVector(float v1, float v2, float v3) {
        super(v1, v2, v3);
    }
}
