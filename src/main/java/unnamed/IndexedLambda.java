/*
 * Formats a signed byte as two hex digits: -1 prints as ff and 10 prints as 0a.
 */
package unnamed;

/** Kind 15: a byte as two lower-case hex digits. */
public final class IndexedLambda {
    public final byte kind;

    public IndexedLambda(byte kind) {
        this.kind = kind;
    }

    public String apply(byte value) {
        return String.format("%02x", value);
    }
}
