/*
 * Carries one kind byte, fixed at construction, that labels the buffer.
 */
package unnamed;

public final class ChannelBuffer {
    public final byte kind;

    public ChannelBuffer(byte kind) {
        this.kind = kind;
    }
}
