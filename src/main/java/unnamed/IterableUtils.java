/*
 * Gives a capacity hint: a collection's exact size, or 10 for any other iterable.
 */
package unnamed;

import java.util.Collection;

public final class IterableUtils {
    public static int sizeHint(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
