/*
 * An ElementNode with a mutable layout weight and a fill flag added.
 */
package unnamed;

public final class WeightNode extends ElementNode {
    public float weight;
    public boolean fill;
}
