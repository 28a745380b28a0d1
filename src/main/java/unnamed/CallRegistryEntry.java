package unnamed;

public class CallRegistryEntry {
    public final long order;

    public CallRegistryEntry(long order) {
        this.order = order;
    }
}
