/*
 * Holds string keys and values with an initial capacity.
 */
package unnamed;

import java.util.HashMap;

/** The string data of a push. */
public final class DataMap extends HashMap<String, String> {
    public DataMap(int capacity) {
        super(capacity);
    }
}
