/*
 * Covers several standalone data-structure helpers. A comparator's byte kind selects how it orders
 * byte arrays, ranked items, weighted items, view nodes or plain comparables. An iterator over a
 * flat int table skips ahead by each record's span and checks a modification count. The rest are
 * an immutable map entry, an iterator over a doubly linked list that survives removal of its
 * current node, a layout node that clamps and centres its size, and a value class keyed by a call
 * id. Inputs are wired field by field so that each rule is seen on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryFragmentsTest {
    /**
     * Builds a node whose z-index and insertion order are the only fields that the kind-3 checks
     * below depend on.
     */
    private static ViewNode node(float zIndex, int order) {
        ViewNode node = new ViewNode();
        node.layout.placeable.zIndex = zIndex;
        node.order = order;
        return node;
    }

    @Test
    public void typedComparatorOrdersEachKind() {
        List<byte[]> bytes = new ArrayList<>(List.of(new byte[] {1, 2}, new byte[] {0x7F}, new byte[] {(byte) 0x80}));
        bytes.sort(new TypedComparator((byte) 0));
        // Kind 0 puts the one-byte arrays before the two-byte one and compares bytes as signed
        // values, so 0x80 (-128) sorts ahead of 0x7F (127).
        assertEquals("[[-128], [127], [1, 2]]", Arrays.deepToString(bytes.toArray()));
        // An item with a null rank orders before one ranked 1.
        assertTrue(new TypedComparator((byte) 1).compare(new RankedItem(null), new RankedItem(1)) < 0);
        assertTrue(new TypedComparator((byte) 2).compare(new WeightedItem(50, 52), new WeightedItem(0, 3)) < 0);
        TypedComparator z = new TypedComparator((byte) 3);
        // The higher z-index sorts later even though its order is lower. With equal z-index, the
        // order field breaks the tie.
        assertTrue(z.compare(node(2f, 0), node(1f, 1)) > 0);
        assertTrue(z.compare(node(1f, 0), node(1f, 1)) < 0);
        assertTrue(new TypedComparator((byte) 4).compare("b", "a") > 0);
    }

    @Test
    public void cursorIteratorJumpsOverEachRecordsStepAndFailsOnChange() {
        int[] data = new int[15];
        data[3] = 2; // record 0 spans records 0 and 1
        data[13] = 1;
        RecordTable table = new RecordTable(data);
        // Walks records 0 up to 3. Because record 0 spans two records, the second call lands on
        // group 2 and record 1 is never returned.
        CursorIterator it = new CursorIterator(table, 0, 3);
        assertEquals(0, ((RecordCursor) it.next()).group);
        assertEquals(2, ((RecordCursor) it.next()).group);
        assertFalse(it.hasNext());
        assertThrows(UnsupportedOperationException.class, it::remove);
        CursorIterator changed = new CursorIterator(table, 0, 3);
        // Bumping modCount after the iterator was made makes the next step throw instead of
        // reading changed data.
        table.modCount++;
        assertThrows(ConcurrentModificationException.class, changed::next);
        // A frozen table refuses to hand out a new iterator at all.
        table.frozen = true;
        assertThrows(ConcurrentModificationException.class, () -> new CursorIterator(table, 0, 3));
    }

    @Test
    public void immutableEntryMatchesKeysByValueAndValuesByIdentity() {
        EntryValue value = new EntryValue() {};
        ImmutableEntry entry = new ImmutableEntry("k", value);
        assertEquals(entry, new ImmutableEntry("k", value));
        assertEquals(entry.hashCode(), new ImmutableEntry("k", value).hashCode());
        // A different EntryValue instance breaks equality even when the key is the same.
        assertNotEquals(entry, new ImmutableEntry("k", new EntryValue() {}));
        assertThrows(UnsupportedOperationException.class, () -> entry.setValue(value));
    }

    @Test
    public void linkedNodeIteratorGoesOnAfterTheCurrentNodeIsRemoved() {
        ListHead head = new ListHead();
        ListNode a = new ListNode(), b = new ListNode(), c = new ListNode();
        head.first = a;
        a.next = b;
        b.prev = a;
        b.next = c;
        c.prev = b;
        LinkedNodeIterator it = new LinkedNodeIterator(head);
        assertSame(a, it.next());
        assertSame(b, it.next());
        // Unlinks b by hand before telling the iterator, so onRemoved has to use b's former
        // neighbours to reach c.
        a.next = c;
        c.prev = a;
        it.onRemoved(b);
        assertSame(c, it.next());
        assertFalse(it.hasNext());
        LinkedNodeIterator fromFirst = new LinkedNodeIterator(head);
        fromFirst.next();
        // The removed node was the first one, so head.first is the only link left to continue
        // from, and onRemoved follows it to c.
        head.first = c;
        fromFirst.onRemoved(a);
        assertSame(c, fromFirst.next());
    }

    @Test
    public void layoutNodeClampsItsSizeToTheConstraintsAndCentresIt() {
        LayoutNode node = new LayoutNode() {
            @Override
            public void draw(long position, float zIndex, LayerBlock block) {
            }
        };
        // The size packs the width into the high 32 bits and the height into the low 32, here 100
        // by 50.
        node.setSize(100L << 32 | 50);
        assertEquals(100, node.width);
        node.setConstraints(ConstraintUtils.create(0, 80, 60, Integer.MAX_VALUE));
        assertEquals(80, node.width);
        assertEquals(60, node.height);
        // After clamping to 80 by 60, the node is centred against its measured size: (80 - 100) /
        // 2 = -10 across and (60 - 50) / 2 = 5 down, packed the same way.
        assertEquals(-10L << 32 | 5, node.offset);
    }

    @Test
    public void pushTooLateIsEqualByCallId() {
        assertEquals(new PushTooLate("c1"), new PushTooLate("c1"));
        // The hash comes from the call id alone.
        assertEquals(new PushTooLate("c1").hashCode(), "c1".hashCode());
        assertNotEquals(new PushTooLate("c1"), new PushTooLate("c2"));
        assertEquals("PushTooLate(callId=c1)", new PushTooLate("c1").toString());
    }
}
