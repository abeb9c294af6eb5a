package cylerel.shared.log;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * The dialogs of the log upload: shared dialog id 10 while the log is being uploaded, id 9 when
 * the upload is done.
 */
public class Uploader {

    public static Dialog createDialog(Activity activity) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setMessage(R.string.LOG_UPLOADED)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    /**
     * Not cancelable: it stays until the upload closes it.
     */
    public static Dialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.UPLOADING_LOG));
        return dialog;
    }
}
