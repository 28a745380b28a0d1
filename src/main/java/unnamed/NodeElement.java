/*
 * Holds two abstract hooks that subclasses fill in to build and refresh an ElementNode.
 */
package unnamed;

/** A modifier element: creates its node once, then updates it in place. */
public abstract class NodeElement {
    public abstract ElementNode create();

    public abstract void update(ElementNode node);
}
