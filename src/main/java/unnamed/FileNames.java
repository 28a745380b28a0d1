/*
 * Turns a display name and MIME type into a short file name of a single path segment.
 */
package unnamed;

import android.webkit.MimeTypeMap;

public final class FileNames {
    /** A safe file name: the display name's last segment without control characters, at most 120 characters, with an extension for its type. */
    public static String fileNameFor(String displayName, String mime) {
        // Keeps the text after the last slash or backslash, so a/b\c.txt becomes c.txt; with
        // neither, -1 + 1 keeps the whole name.
        String name = displayName.substring(Math.max(displayName.lastIndexOf('/'), displayName.lastIndexOf('\\')) + 1)
                .replaceAll("[\\p{Cntrl}]", "").trim();
        while (name.startsWith(".")) {
            name = name.substring(1);
        }
        String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (name.isEmpty()) {
            name = "file";
        }
        // The test ignores case, so PHOTO.JPG with extension jpg gains nothing.
        if (extension != null && !name.toLowerCase(java.util.Locale.ROOT).endsWith("." + extension)) {
            name = name + "." + extension;
        }
        // Cuts from the front and keeps the last 120 characters, so the extension survives.
        return name.length() <= 120 ? name : name.substring(name.length() - 120);
    }
}
