/*
 * Carries one shared file in final fields: its id, name, MIME type and size, beside the File
 * holding the copied data.
 */
package unnamed;

import java.io.File;

/** One file of a share, copied into the inbox. */
public final class SharedFile {
    public final String id;
    public final String name;
    public final String mime;
    public final long size;
    public final File file;

    public SharedFile(String id, String name, String mime, long size, File file) {
        this.id = id;
        this.name = name;
        this.mime = mime;
        this.size = size;
        this.file = file;
    }
}
