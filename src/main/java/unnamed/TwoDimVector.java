/*
 * A VectorValue of exactly two floats; it equals only another TwoDimVector with the same values.
 */
package unnamed;

public final class TwoDimVector extends VectorValue {
    public TwoDimVector(float v1, float v2) {
        super(v1, v2);
    }
}
