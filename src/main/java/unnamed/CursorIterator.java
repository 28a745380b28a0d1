/*
 * Walks the records of a RecordTable from a start index up to an exclusive limit, yielding one
 * RecordCursor per record. It fails through ModificationGuard whenever the table's modCount
 * differs from the value captured at construction.
 */
package unnamed;

import java.util.Iterator;

public final class CursorIterator implements Iterator, RecordIterable {
    public final int expectedModCount;
    public final int limit;
    public final RecordTable table;
    public int position;

    @Override // java.util.Iterator
    public final Object next() {
        RecordTable recordTable = this.table;
        if (recordTable.modCount != this.expectedModCount) {
            ModificationGuard.fail();
        }
        // Example: at position 2 with data[13] equal to 3, position moves to 5, while the returned
        // cursor still refers to index 2.
        int index = this.position;
        // Each record is five ints wide; slot 3 holds the step to the next record.
        this.position = recordTable.data[(index * 5) + 3] + index;
        return new RecordCursor(recordTable, index, this.expectedModCount);
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.position < this.limit;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public CursorIterator(RecordTable recordTable, int start, int end) {
        this.table = recordTable;
        this.limit = end;
        this.position = start;
        this.expectedModCount = recordTable.modCount;
        if (recordTable.frozen) {
            ModificationGuard.fail();
        }
    }
}
