/*
 * A node record with a mutable placement order and a nested layout that holds a mutable z-index.
 * placeOrder boxes the order as a Comparable for sorting.
 */
package unnamed;

/** A placed node: its z-index and the order in which it was placed. */
public class ViewNode {
    public final Layout layout = new Layout();
    public int order;

    public Comparable placeOrder() {
        return order;
    }

    public static final class Layout {
        public final Placeable placeable = new Placeable();
    }

    public static final class Placeable {
        public float zIndex;
    }
}
