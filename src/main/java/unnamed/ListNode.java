/*
 * A node linked in both directions through its prev and next fields.
 */
package unnamed;

public class ListNode {
    public ListNode prev;
    public ListNode next;
}
