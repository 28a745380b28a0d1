/*
 * ReleaseLookup builds this record from the server's JSON. A missing field arrives as an empty
 * string or zero, because each field is read with optString, optInt or optLong.
 */
package unnamed;

/** A release on the server: its version, the file's size, SHA-256 (lower-case hex) and path. */
public final class UpdateRelease {
    public final String versionName;
    public final int versionCode;
    public final long size;
    public final String checksum;
    public final String path;

    public UpdateRelease(String versionName, int versionCode, long size, String checksum, String path) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.checksum = checksum;
        this.path = path;
    }
}
