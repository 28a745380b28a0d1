/*
 * Keeps entries keyed by long id, which a batch of updates can replace.
 */
package unnamed;

import android.util.LongSparseArray;

/** Entries by id that a keyed batch of updates is applied to. */
public final class ContactBatch {
    public final LongSparseArray<Object> entries = new LongSparseArray<>();
}
