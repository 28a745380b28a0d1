package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;

/** Starts its contract's request and hands the outcome to its callback. */
public final class ResultLauncher {
    public final BaseActivity activity;
    public final int requestCode;
    public final ResultContract contract;
    public final ResultCallback callback;

    public ResultLauncher(BaseActivity activity, int requestCode, ResultContract contract, ResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    /** input: a permission name (kind 0), an Intent (kind 1) or an array of permission names (kind 2). */
    public void launch(Object input) {
        if (contract.kind == 1) {
            activity.startActivityForResult((Intent) input, requestCode);
            return;
        }
        String[] permissions = contract.kind == 0 ? new String[]{(String) input} : (String[]) input;
        int[] results = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = activity.checkSelfPermission(permissions[i]);
            all &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        // Permissions already held are answered at once, without asking.
        if (all) {
            deliverPermissions(permissions, results);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    void deliver(ActivityResultData result) {
        callback.onActivityResult(result);
    }

    void deliverPermissions(String[] permissions, int[] results) {
        if (contract.kind == 0) {
            callback.onActivityResult(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
            return;
        }
        LinkedHashMap<String, Boolean> granted = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            granted.put(permissions[i], results[i] == PackageManager.PERMISSION_GRANTED);
        }
        callback.onActivityResult(granted);
    }
}
