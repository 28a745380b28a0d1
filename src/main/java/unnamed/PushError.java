package unnamed;

/** An error that a push reports. */
public interface PushError {
}
