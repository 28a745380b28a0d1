/*
 * Carries one incoming share in final fields; files is a raw List, so nothing checks that its
 * items are SharedFile.
 */
package unnamed;

import java.util.List;

/** A share received from another app: its id, text, subject and files (SharedFile). */
public final class SharePayload {
    public final String id;
    public final String text;
    public final String subject;
    public final List files;

    public SharePayload(String id, String text, String subject, List files) {
        this.id = id;
        this.text = text;
        this.subject = subject;
        this.files = files;
    }
}
