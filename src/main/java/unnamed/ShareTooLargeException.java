package unnamed;

/** A share over the 2 GiB limit. */
public final class ShareTooLargeException extends Exception {
}
