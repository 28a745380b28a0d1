/*
 * Creates SourceNode instances that carry a NodeSource and refreshes existing ones; factories with
 * equal sources are equal and hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

final class NodeFactory extends NodeElement {
    public final NodeSource source;

    public NodeFactory(NodeSource source) {
        this.source = source;
    }

    @Override
    public final ElementNode create() {
        SourceNode node = new SourceNode();
        node.source = this.source;
        return node;
    }

    /**
     * Reuses an existing node by overwriting its source; the argument must be a SourceNode, or the
     * cast throws.
     */
    @Override
    public final void update(ElementNode clearable) {
        SourceNode node = (SourceNode) clearable;
        NodeSource source = this.source;
        node.source = source;
    }

    @Override
    public final boolean equals(Object other) {
        NodeFactory node;
        if (other instanceof NodeFactory) {
            node = (NodeFactory) other;
        } else {
            node = null;
        }
        if (node == null) {
            return false;
        }
        // areEqual accepts null sources, while hashCode would throw on one.
        NodeSource source = this.source;
        NodeSource source2 = node.source;
        return Intrinsics.areEqual(source, source2);
    }

    @Override
    public final int hashCode() {
        return this.source.hashCode();
    }
}
