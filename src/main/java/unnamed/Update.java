/*
 * An immutable wrapper that carries one untyped value to an UpdateTarget's applyUpdate.
 */
package unnamed;

public final class Update {
    public final Object value;

    public Update(Object value) {
        this.value = value;
    }
}
