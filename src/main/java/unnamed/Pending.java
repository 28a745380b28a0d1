package unnamed;

public final class Pending extends CallRegistryEntry {
    public Pending(long order) {
        super(order);
    }
}
