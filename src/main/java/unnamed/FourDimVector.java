/*
 * A VectorValue fixed at four float components, passed in order to its base.
 */
package unnamed;

public final class FourDimVector extends VectorValue {
    public FourDimVector(float v1, float v2, float v3, float v4) {
        super(v1, v2, v3, v4);
    }
}
