package unnamed;

/** Held by MainActivity; nothing in this build assigns it. */
public final class Navigator {
}
