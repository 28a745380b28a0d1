/*
 * Holds one value in a volatile field, so a set on one thread is seen by later gets elsewhere. No
 * change notifications are sent.
 */
package unnamed;

/** A mutable state holder (mutableStateOf without snapshots). */
public final class MutableValue {
    private volatile Object value;

    public MutableValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
