/*
 * Iterates a linked list from ListHead.first along next links. Through onRemoved it keeps its
 * cursor valid when the node it last returned is unlinked, by stepping back to that node's prev.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedNodeIterator extends RemovalListener implements Iterator {
    public final ListHead head;
    // True until next() has returned the first node.
    public boolean itr;
    public ListNode last;

    public LinkedNodeIterator(ListHead listHead) {
        this.head = listHead;
        this.itr = true;
    }

    @Override
    public final void onRemoved(ListNode listNode) {
        if (listNode == this.last) {
            ListNode listNode2 = listNode.prev;
            this.last = listNode2;
            // With no prev, the removed node was the first, so the iterator restarts and the next
            // call returns whatever head.first is at that point.
            this.itr = listNode2 == null;
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (this.itr) {
            return this.head.first != null;
        }
        ListNode listNode = this.last;
        return (listNode == null || listNode.next == null) ? false : true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        ListNode listNode;
        if (this.itr) {
            this.itr = false;
            this.last = this.head.first;
        } else {
            if (this.last != null) {
                listNode = this.last.next;
            } else {
                listNode = null;
            }
            this.last = listNode;
        }
        // Past the end this returns null rather than throwing NoSuchElementException.
        return this.last;
    }
}
