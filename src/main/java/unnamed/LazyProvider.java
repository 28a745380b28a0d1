package unnamed;

/** A provider whose delegate is set once, later; the handler waiting for it is then handed it. */
public final class LazyProvider implements Provider {
    public static final Provider EMPTY = () -> null;
    public DeferredHandler handler;
    public volatile Provider delegate = EMPTY;

    public LazyProvider(DeferredHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
