/*
 * Rewrites packed flag slots: a second-mask bit moves down one place, so 4 becomes 2 and 6 stays
 * 6.
 */
package unnamed;

public final class FlagUtil {

    /** Turns each "changed" slot into "same" and keeps the static bits. */
    public static int updateChangedFlags(int flags) {
        int low = flags & 0x12492492;
        int high = flags & 0x24924924;
        return (flags & ~(low | high)) | (low | (high >> 1)) | ((low << 1) & high);
    }
}
