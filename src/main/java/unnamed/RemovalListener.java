package unnamed;

public abstract class RemovalListener {
    public abstract void onRemoved(ListNode node);
}
