package unnamed;

/** Work posted to the main thread; kind picks what target is and what is done with it. */
public final class PendingAction implements Runnable {
    public final Object target;
    public final byte kind;

    public PendingAction(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // After the closing tone the generator is released.
                ((RingTimer) this.target).stopTone();
                return;
            case 5:
                // After a push: the page and the call service are brought back if the session needs them.
                ((CallController) this.target).checkSession();
                return;
            default:
                return;
        }
    }
}
