package cylerel.shared.activity.alerts;

import android.app.Dialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date-and-time parameter of an editor: the date's text form, and the picker dialogs it opens.
 */
public class AlertDateTimeParamItem {
    /** The date as the editors show it. */
    public static final SimpleDateFormat UI_DATE = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    /** Dismisses the picker dialogs that are still showing. */
    public static void destroy(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
