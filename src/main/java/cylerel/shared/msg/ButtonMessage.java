package cylerel.shared.msg;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cqe.CqeServiceResponse;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import utils.S;

/**
 * A message dialog whose buttons are the answers the server offers (an order question, a
 * warning). The chosen answer goes to the selection listener. A suppressible message has a "do not
 * show again" box: once ticked, the message is answered with its first option without showing. A
 * CQE message shows a loading indicator until the CQE text arrives.
 */
public class ButtonMessage extends AlertDialog {

    /** The single answer of a plain message. */
    public static final String[] OK_OPTIONS = {L.getString(R.string.OK)};

    /** Told of the answer the user picked. */
    public interface ISelectionListener {
        void onSelected(String selectedValue);
    }

    private final String m_messageId;
    private final TextView m_text;
    private final CheckBox m_suppress;
    private final ProgressBar m_cqeLoading;
    private final TextView m_cqeText;
    private String[] m_values;
    private ISelectionListener m_listener;

    /**
     * @param dialogId the id the screen knows the dialog by
     * @param layoutRes the layout with the message (message_text), the box (suppress_checkbox) and
     *                  the CQE area (cqe_progress, cqe_text)
     * @param suppressText the box's text, or null for the default one
     */
    public ButtonMessage(Activity activity, int dialogId, String messageId, boolean suppressible, boolean suppressed,
                         int layoutRes, String suppressText, boolean cqe) {
        super(activity);
        setOwnerActivity(activity);
        m_messageId = messageId;
        final View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        m_text = content.findViewById(R.id.message_text);
        m_suppress = content.findViewById(R.id.suppress_checkbox);
        m_cqeLoading = content.findViewById(R.id.cqe_progress);
        m_cqeText = content.findViewById(R.id.cqe_text);
        m_suppress.setVisibility(suppressible ? View.VISIBLE : View.GONE);
        m_suppress.setChecked(suppressed);
        if (suppressText != null) {
            m_suppress.setText(suppressText);
        }
        m_cqeLoading.setVisibility(cqe ? View.VISIBLE : View.GONE);
        m_cqeText.setVisibility(View.GONE);
        setView(content);
        setCancelable(false);
    }

    public String messageId() {
        return m_messageId;
    }

    @Override
    public void setMessage(CharSequence message) {
        m_text.setText(message);
    }

    /** Whether the user ticked "do not show again". */
    public boolean suppressChecked() {
        return m_suppress.getVisibility() == View.VISIBLE && m_suppress.isChecked();
    }

    /**
     * One button per option (three at most as buttons); values, when given, are what the listener
     * gets instead of the option texts. defaultOption is not used for buttons.
     */
    public void addButtons(String[] options, String[] values, String defaultOption, ISelectionListener listener) {
        m_values = values != null ? values : options;
        m_listener = listener;
        final int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        for (int i = 0; i < options.length && i < which.length; i++) {
            final String value = m_values[i];
            setButton(which[i], options[i], (DialogInterface dialog, int w) -> select(value));
        }
    }

    private void select(String value) {
        if (suppressChecked()) {
            Suppressible.setDialogHidden(m_messageId);
        }
        if (m_listener != null) {
            m_listener.onSelected(value);
        }
    }

    /** The CQE text arrived: it shows under the message. */
    public void updateCqeUi(CqeServiceResponse response) {
        if (response == null) {
            return;
        }
        m_cqeLoading.setVisibility(View.GONE);
        m_cqeText.setText(response.text());
        m_cqeText.setVisibility(View.VISIBLE);
    }

    /** The CQE text can't be had: the message stays as it is. */
    public void removeCqeLoading() {
        m_cqeLoading.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (m_messageId != null && m_suppress.getVisibility() == View.VISIBLE && Suppressible.getDialogHidden(m_messageId)
                && m_values != null && m_values.length > 0) {
            S.log("ButtonMessage " + m_messageId + " is suppressed, answered with " + m_values[0]);
            if (m_listener != null) {
                m_listener.onSelected(m_values[0]);
            }
            return;
        }
        super.show();
    }
}
