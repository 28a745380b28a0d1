/*
 * Adapts a collection to Iterable<Object>. Each iteration reads the collection live, so later
 * changes to it show up.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

/** The items a list is built from. */
public class ListSource implements Iterable<Object> {
    public final Collection<?> items;

    public ListSource(Collection<?> items, byte kind) {
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) items.iterator();
    }
}
