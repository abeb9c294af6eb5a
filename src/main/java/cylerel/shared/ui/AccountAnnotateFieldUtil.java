package cylerel.shared.ui;

import account.AccountAnnotateData;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.connection.util.BaseUtils;

import cylerel.shared.i18n.L;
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
     * Shows the annotation of a value: with a condition level above 0, the icon (its image for the
     * level) and a tap on the clickable view opens the annotation; else, or with no data, the icon
     * is gone and the view opens nothing.
     *
     * @param screen the screen, for the log
     * @param faqTitle string id of the FAQ topic the annotation belongs to, for the log; may be null
     */
    public static void applyAnnotation(AccountAnnotateData data, View clickableView, ImageView iconView, String screen, Integer faqTitle) {
        final boolean annotated = data != null && data.condition() != null && data.condition() > 0;
        if (iconView != null) {
            BaseUIUtil.visibleOrGone(iconView, annotated);
            if (annotated) {
                setAnnotationIconImage(iconView, data.condition());
            }
        }
        if (clickableView != null) {
            if (annotated) {
                final String extra = faqTitle != null ? L.getString(faqTitle) : null;
                clickableView.setOnClickListener(v -> onAnnotationClick(data, screen, extra));
            } else {
                clickableView.setOnClickListener(null);
                clickableView.setClickable(false);
            }
        }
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
