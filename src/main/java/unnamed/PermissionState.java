package unnamed;

/** One permission kind as the guide recheck sees it. */
public final class PermissionState {
    public final PermissionKind kind;
    public final boolean applies;
    public final boolean granted;
    public final boolean makerDone;

    public PermissionState(PermissionKind kind, boolean applies, boolean granted, boolean makerDone) {
        this.kind = kind;
        this.applies = applies;
        this.granted = granted;
        this.makerDone = makerDone;
    }
}
