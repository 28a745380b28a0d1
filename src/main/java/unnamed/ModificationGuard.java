/*
 * Has one method that always throws ConcurrentModificationException and never returns normally.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public final class ModificationGuard {
    public static void fail() {
        throw new ConcurrentModificationException();
    }
}
