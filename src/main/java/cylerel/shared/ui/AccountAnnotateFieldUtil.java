package cylerel.shared.ui;

import account.AccountAnnotateData;

import android.app.Activity;
import android.widget.ImageView;

import com.connection.util.BaseUtils;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.util.BaseUIUtil;

import utils.S;

/**
 * Compliance annotations on account values: the icon next to an annotated value, and what a tap
 * on it shows.
 */
public final class AccountAnnotateFieldUtil {

    private AccountAnnotateFieldUtil() {
    }

    /**
     * Shows the annotation over the top activity: its subtitle, or its id when it has none.
     *
     * @param screen the screen the tap came from, for the log
     * @param extra more context for the log, may be empty
     */
    public static void onAnnotationClick(AccountAnnotateData data, String screen, String extra) {
        S.log("AccountAnnotateFieldUtil.onAnnotationClick " + data + " screen=" + screen + (BaseUtils.isNotNull(extra) ? " " + extra : ""), true);
        final Activity activity = SharedFactory.topMostActivity();
        if (activity == null || activity.isFinishing()) {
            S.err("AccountAnnotateFieldUtil.onAnnotationClick: no activity to show " + data);
            return;
        }
        final String message = BaseUtils.isNotNull(data.subtitle()) ? data.subtitle() : data.id();
        BaseUIUtil.createMessageDialog(activity, message, null).show();
    }

    /**
     * The annotation icon for the condition level: information for level 1, warning above.
     */
    public static void setAnnotationIconImage(ImageView iconView, Integer condition) {
        if (iconView == null) {
            return;
        }
        final int level = condition != null ? condition : 0;
        iconView.setImageResource(level > 1 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
    }
}
