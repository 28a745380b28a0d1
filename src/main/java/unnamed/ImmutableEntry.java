/*
 * A read-only map entry whose key is compared with equals and whose value is compared by identity;
 * setValue always throws.
 */
package unnamed;

import java.util.Map;

public final class ImmutableEntry implements Map.Entry, RecordIterable {
    public final Object key;
    public final EntryValue value;
    public ImmutableEntry next;
    public ImmutableEntry prev;
    public boolean isRemoved;

    public ImmutableEntry(Object key, EntryValue value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Two entries are equal only when their keys are equal and they hold the very same value
     * object; a null key throws here and in hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ImmutableEntry) {
            ImmutableEntry entry = (ImmutableEntry) obj;
            if (this.key.equals(entry.key)) {
                return this.value == entry.value;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        // Computed as key hash times 31 plus value hash, which stays consistent with equals
        // because identical values hash alike.
        int i = (this.key.hashCode() * 31) + this.value.hashCode();
        return i;
    }

    @Override
    public final Object setValue(Object newValue) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final String toString() {
        return "Entry(key=" + this.key + ", value=" + this.value + ')';
    }
}
