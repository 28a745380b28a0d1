package unnamed;

import kotlin.jvm.functions.Function1;

/** Whether a PermissionState is still to do when the guide opens for reason: not granted, not marked done. */
public final class RecheckStep implements Function1<Object, Object> {
    public final GuideReason reason;
    public final DefaultArgs args;
    public final byte kind;

    public RecheckStep(GuideReason reason, DefaultArgs args, byte kind) {
        this.reason = reason;
        this.args = args;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object item) {
        PermissionState state = (PermissionState) item;
        return !state.granted && !state.makerDone;
    }
}
