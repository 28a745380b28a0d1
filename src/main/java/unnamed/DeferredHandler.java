package unnamed;

/** Waits for a provider that is set later. */
public interface DeferredHandler {
}
