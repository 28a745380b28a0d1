/*
 * Keys are held weakly and values strongly, in one process-wide map.
 */
package unnamed;

import java.util.WeakHashMap;

/** Objects kept only as long as something else holds them. */
public final class WeakCacheRegistry {
    public static final WeakHashMap entries = new WeakHashMap();
}
