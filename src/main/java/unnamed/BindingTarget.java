package unnamed;

public interface BindingTarget {
    void bind(PendingBinding binding);
}
