package unnamed;

/** A credential request's callback as the request stores it. */
public interface CallbackHolder {
}
