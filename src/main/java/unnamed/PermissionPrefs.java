package unnamed;

import android.content.SharedPreferences;

/** The preferences that hold the guide's "asked_" and "maker_done_" marks. */
public final class PermissionPrefs {
    public final SharedPreferences prefs;

    public PermissionPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
