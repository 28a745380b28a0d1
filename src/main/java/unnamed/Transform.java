/*
 * Lets Kotlin collection calls read a PermissionState. Kind 7 returns its applies flag, boxed, and
 * any kind other than 7 returns the state's kind.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Over the guide's PermissionStates: kind 7 tells whether one applies here, kind 8 gives its kind. */
public final class Transform implements Function1<Object, Object> {
    public final byte kind;

    public Transform(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object item) {
        PermissionState state = (PermissionState) item;
        return kind == 7 ? (Object) state.applies : state.kind;
    }
}
