package unnamed;

/** A one-argument function; also told when the mute state changes. */
public interface MuteChangeListener {
    Object convert(Object value);

    default Object apply(Object value) {
        return convert(value);
    }

    default void onMuteChanged(boolean muted) {
        convert(muted);
    }
}
