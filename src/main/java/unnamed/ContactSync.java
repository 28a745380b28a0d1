/*
 * Applies a batch of updates, keyed by id, to a ContactBatch without adding new ids.
 */
package unnamed;

import android.util.LongSparseArray;

public final class ContactSync {
    /** Applies each update to the batch entry with the same id; ids the batch does not hold are skipped. */
    public static void applyBatch(ContactBatch batch, LongSparseArray updates) {
        for (int i = 0; i < updates.size(); i++) {
            long id = updates.keyAt(i);
            // indexOfKey is negative for absent ids. Only existing entries are replaced, so the
            // batch never grows.
            if (batch.entries.indexOfKey(id) >= 0) {
                batch.entries.put(id, updates.valueAt(i));
            }
        }
    }
}
