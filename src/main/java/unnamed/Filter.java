/*
 * A Kotlin one-argument function that returns true for any non-null item and false for null.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Kind 9 accepts every item that is present. */
public final class Filter implements Function1<Object, Object> {
    public final byte kind;

    public Filter(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object item) {
        return item != null;
    }
}
