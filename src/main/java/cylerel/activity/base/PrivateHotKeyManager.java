package cylerel.activity.base;

import android.app.Activity;
import android.content.Intent;

import cylerel.activity.debug.DebugActivity;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

/**
 * The developers' hot keys, offered in a dialog that a burst of taps in the navigation drawer
 * opens: the debug screen, and the debug keys switch (which adds the Debug entry to the menu).
 */
public final class PrivateHotKeyManager {

    private PrivateHotKeyManager() {
    }

    public static void showHotkeyDialog(Activity activity) {
        final String[] keys = {
                "Debug screen",
                "Debug keys: " + (Config.INSTANCE.debugKeys() ? "on" : "off")
        };
        BaseUIUtil.createDialogBuilder(activity)
                .setTitle("Hot keys")
                .setItems(keys, (dialog, which) -> {
                    if (which == 0) {
                        activity.startActivity(new Intent(activity, DebugActivity.class).putExtra("no_collapse", "true"));
                    } else {
                        Config.INSTANCE.debugKeys(!Config.INSTANCE.debugKeys());
                    }
                })
                .show();
    }
}
