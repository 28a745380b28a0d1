package org.dorrezo.app.setup;

import android.widget.Switch;

import com.antigraviti.voip_flutter.R;

import unnamed.CallController;
import unnamed.CallSettings;

/** The setup screen: every permission kind that applies here, and whether the line is kept open. */
public final class SetupActivity extends GuideActivity {
    @Override
    protected boolean listsAll() {
        return true;
    }

    @Override
    protected void addSettings() {
        Switch stayConnected = new Switch(this);
        stayConnected.setText(R.string.stay_connected);
        stayConnected.setChecked(new CallSettings(this).isEnabled());
        stayConnected.setOnCheckedChangeListener((view, on) -> {
            prefs.edit().putBoolean("stay_connected", on).putBoolean("stay_connected_off_by_owner", !on).apply();
            CallController controller = CallController.getInstance(this);
            controller.checkSession();
            controller.refreshService();
        });
        list.addView(stayConnected);
    }
}
