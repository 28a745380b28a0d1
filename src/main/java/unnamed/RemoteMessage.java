package unnamed;

import android.os.Bundle;

/** A data push as Firebase delivers it: its extras, the data map once built, and its priority. */
public final class RemoteMessage {
    public final Bundle bundle;
    public DataMap data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** 1 high, 2 normal, 0 unknown, as delivered (else as sent). */
    public int getPriority() {
        String priority = bundle.getString("google.delivered_priority");
        if (priority == null) {
            priority = bundle.getString("google.priority");
        }
        return "high".equals(priority) ? 1 : ("normal".equals(priority) ? 2 : 0);
    }
}
