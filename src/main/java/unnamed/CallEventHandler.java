package unnamed;

/** Collects the values of a flow. */
public interface CallEventHandler {
    Object invoke(Object value, Suspension continuation);
}
