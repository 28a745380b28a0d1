package unnamed;

/** A binding handed to its target unless it was cancelled first. */
public final class PendingBinding {
    public volatile boolean cancelled;
    public BindingTarget target;
}
