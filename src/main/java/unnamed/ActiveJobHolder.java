package unnamed;

/** A job and the key (a call id) it was started for. */
public final class ActiveJobHolder {
    public final Object key;
    public final Object handle;

    public ActiveJobHolder(Object key, Object handle) {
        this.key = key;
        this.handle = handle;
    }
}
