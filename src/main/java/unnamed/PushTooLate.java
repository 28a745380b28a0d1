/*
 * Value type for a push error tied to a call id: equality and hash both follow callId alone, and
 * toString prints it.
 */
package unnamed;

public final class PushTooLate implements PushError {
    public final String callId;

    public PushTooLate(String callId) {
        this.callId = callId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof PushTooLate) && ObjectUtil.equal(this.callId, ((PushTooLate) obj).callId);
    }

    @Override
    public final int hashCode() {
        // Equal ids give equal hashes, which matches equals.
        return this.callId.hashCode();
    }

    @Override
    public final String toString() {
        return Strings.concat("PushTooLate(callId=", this.callId, ")");
    }
}
