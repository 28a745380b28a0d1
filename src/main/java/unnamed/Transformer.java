/*
 * An Operation that maps one object to another through transform.
 */
package unnamed;

public interface Transformer extends Operation {
    public abstract Object transform(Object obj);
}
