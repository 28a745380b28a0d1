/*
 * Deletes a file or a whole directory tree and reports whether every deletion succeeded.
 */
package unnamed;

import java.io.File;

import kotlin.io.FilesKt;

public final class FileHelpers {
    public static boolean deleteRecursively(File file) {
        return FilesKt.deleteRecursively(file);
    }
}
