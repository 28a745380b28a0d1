package unnamed;

/** A subscription of the main screen; b() ends it. */
public interface Subscription {
    void b();
}
