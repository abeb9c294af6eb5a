package cylerel.shared.msg;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

import utils.S;

/**
 * A message dialog with an optional "do not show again" check box. Once the user confirms with
 * the box ticked, the dialog no longer shows: showing it runs its positive action at once.
 */
public class SuppressibleDialog extends AlertDialog {

    private final int m_dialogId;
    private final TextView m_label;
    private final CheckBox m_checkBox;
    private Runnable m_positiveAction;

    public SuppressibleDialog(Activity ownerActivity, int dialogId) {
        this(ownerActivity, dialogId, true, false);
    }

    /**
     * @param suppressible whether the "do not show again" box is offered
     * @param suppressByDefault whether that box starts ticked
     */
    public SuppressibleDialog(Activity ownerActivity, int dialogId, boolean suppressible, boolean suppressByDefault) {
        super(ownerActivity);
        setOwnerActivity(ownerActivity);
        m_dialogId = dialogId;

        final int padding = BaseUIUtil.convertDpToPx(20);
        final LinearLayout content = new LinearLayout(ownerActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        m_label = new TextView(ownerActivity);
        content.addView(m_label);

        if (suppressible) {
            m_checkBox = new CheckBox(ownerActivity);
            m_checkBox.setText(R.string.DO_NOT_SHOW_AGAIN);
            m_checkBox.setChecked(suppressByDefault);
            content.addView(m_checkBox);
        } else {
            m_checkBox = null;
        }
        setView(content);
    }

    /**
     * The view that shows the message.
     */
    public TextView label() {
        return m_label;
    }

    @Override
    public void setMessage(CharSequence message) {
        m_label.setText(message);
    }

    public void setMessage(int messageId) {
        m_label.setText(messageId);
    }

    /**
     * The key under which the "do not show again" choice is stored.
     */
    public String getSuppressId() {
        return String.valueOf(m_dialogId);
    }

    public void setPositiveButton(CharSequence text, Runnable action) {
        m_positiveAction = action;
        setButton(DialogInterface.BUTTON_POSITIVE, text, (dialog, which) -> {
            if (m_checkBox != null && m_checkBox.isChecked()) {
                Suppressible.setDialogHidden(getSuppressId());
            }
            if (action != null) {
                action.run();
            }
        });
    }

    public void setNegativeButton(CharSequence text, Runnable action) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, runnerOf(action));
    }

    public void setNeutralButton(CharSequence text, Runnable action) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, runnerOf(action));
    }

    @Override
    public void show() {
        if (Suppressible.getDialogHidden(getSuppressId())) {
            S.log("SuppressibleDialog " + getSuppressId() + " is suppressed, not shown");
            final Runnable action = m_positiveAction != null ? m_positiveAction : m_defaultAction;
            if (action != null) {
                action.run();
            }
            return;
        }
        super.show();
    }

    private Runnable m_defaultAction;

    /** What a suppressed dialog does in place of showing (when it has no positive action). */
    public void setDefaultAction(Runnable action) {
        m_defaultAction = action;
    }

    /** Shows the dialog, or runs its action at once when the user suppressed it. */
    public void showDialog() {
        show();
    }

    private static DialogInterface.OnClickListener runnerOf(final Runnable action) {
        return (dialog, which) -> {
            if (action != null) {
                action.run();
            }
        };
    }
}
