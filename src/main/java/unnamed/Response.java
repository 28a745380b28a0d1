package unnamed;

/** The error a credential request ends with. */
public final class Response {
    public final Throwable error;

    public Response(Throwable error) {
        this.error = error;
    }
}
