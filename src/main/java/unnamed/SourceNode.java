/*
 * An ElementNode that also holds a mutable NodeSource.
 */
package unnamed;

public final class SourceNode extends ElementNode {
    public NodeSource source;
}
