/*
 * onMuteChanged boxes its flag into a Boolean before calling convert and discards what convert
 * returns.
 */
package unnamed;

/** A one-argument callback; apply and onMuteChanged hand their argument to convert. */
public interface MuteChangeListener {
    Object convert(Object value);

    default Object apply(Object value) {
        return convert(value);
    }

    default void onMuteChanged(boolean muted) {
        convert(muted);
    }
}
