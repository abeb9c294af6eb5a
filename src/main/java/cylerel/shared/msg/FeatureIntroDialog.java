package cylerel.shared.msg;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import cylerel.shared.R;

/**
 * The dialog that introduces a feature: a title, a message and up to three choices. Its default
 * action runs when the user closes it without choosing (back or a touch outside).
 */
public class FeatureIntroDialog extends SuppressibleDialog {
    private final Activity m_activity;
    private boolean m_okBlue;

    public FeatureIntroDialog(Activity activity, int dialogId, boolean suppressible, boolean suppressByDefault, String title) {
        super(activity, dialogId, suppressible, suppressByDefault);
        m_activity = activity;
        setTitle(title);
    }

    public Activity activity() {
        return m_activity;
    }

    public void setDefaultAction(final Runnable action) {
        super.setDefaultAction(action);
        setOnCancelListener((DialogInterface dialog) -> action.run());
    }

    /** The positive button gets a blue background, to stand out as the suggested choice. */
    public void setOkButtonBlueBackGround() {
        m_okBlue = true;
    }

    @Override
    public void show() {
        super.show();
        final Button ok = getButton(DialogInterface.BUTTON_POSITIVE);
        if (m_okBlue && ok != null) {
            ok.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(m_activity, R.color.new_blue)));
            ok.setTextColor(Color.WHITE);
        }
    }
}
