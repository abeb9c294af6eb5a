package cylerel.shared.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's plain dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /** True when the activity is gone, finishing or destroyed: a dialog must not show on it. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
