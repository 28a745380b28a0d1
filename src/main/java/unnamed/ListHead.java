/*
 * Points to the first node of a ListNode chain; the field is null until one is set.
 */
package unnamed;

public class ListHead {
    public ListNode first;
}
