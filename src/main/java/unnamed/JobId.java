/*
 * Wraps a work spec id string so it travels as one value.
 */
package unnamed;

public final class JobId {
    public final String workSpecId;

    public JobId(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
