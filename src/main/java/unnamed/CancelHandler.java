/*
 * Dispatches a cancellation to one of three targets chosen by kind. Kind 0 cancels a
 * ScheduledFuture without interrupting it, kind 1 hands the cause to a MuteChangeListener's
 * convert, and any other kind disposes a Disposable. toString labels the same three cases.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandler implements CancelCallback {
    public final Object target;
    /**
     * Selects the cast applied to target in both onCancel and toString, so a target whose type
     * does not match its kind throws ClassCastException.
     */
    public final byte kind;

    public CancelHandler(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(Throwable cause) {
        switch (this.kind) {
            case 0:
                ((ScheduledFuture) this.target).cancel(false);
                return;
            case 1:
                ((MuteChangeListener) this.target).convert(cause);
                return;
            default:
                ((Disposable) this.target).dispose();
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) this.target) + "]";
            case 1:
                return "CancelHandler.UserSupplied[" + ((MuteChangeListener) this.target).getClass().getSimpleName() + '@' + CallStateMapper.identityHex(this) + ']';
            default:
                return "DisposeOnCancel[" + ((Disposable) this.target) + ']';
        }
    }
}
