/*
 * A VectorValue that holds just one float component, passed to its base.
 */
package unnamed;

public final class OneDimVector extends VectorValue {
    public OneDimVector(float v1) {
        super(v1);
    }
}
