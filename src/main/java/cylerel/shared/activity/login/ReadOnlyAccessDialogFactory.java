package cylerel.shared.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

/**
 * Managed dialogs of the read-only access key request: 45 while the request runs, 46 when it
 * failed.
 */
public final class ReadOnlyAccessDialogFactory {

    private ReadOnlyAccessDialogFactory() {
    }

    /**
     * Not cancelable: it goes away when the request ends.
     */
    public static Dialog createROKeyRequestProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(L.getString(R.string.READ_ONLY_ACCESS_KEY_REQUEST));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createROKeyRequestFailDialog(Activity activity) {
        return BaseUIUtil.createMessageDialog(activity, R.string.READ_ONLY_ACCESS_KEY_REQUEST_FAILED, null);
    }
}
