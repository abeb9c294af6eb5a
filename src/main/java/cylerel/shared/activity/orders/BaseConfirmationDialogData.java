package cylerel.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.msg.ButtonMessage;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import orders.ConfirmOrderRequest;
import orders.IOrderSubmitResponseProcessor;

/**
 * A question of the server shown as a ButtonMessage: its texts (one after the other, each under
 * its title), and one button per answer; the subclass says what an answer does.
 */
public abstract class BaseConfirmationDialogData {
    private final String[] m_options;
    private final String[] m_values;
    private final List<String> m_msgTextIds;
    private final List<String> m_texts;
    private final List<String> m_titles;
    private final String m_requestId;
    private final boolean m_suppressible;
    private final boolean m_advancedPrompt;
    private final List<String> m_urls;
    private final boolean m_styledText;

    /**
     * @param values what each answer sends, or null to send the option texts
     * @param styledText whether the texts carry markup to show
     */
    public BaseConfirmationDialogData(String[] options, String[] values, List<String> msgTextIds, List<String> texts,
                                      List<String> titles, String requestId, boolean suppressible,
                                      boolean advancedPrompt, List<String> urls, boolean styledText) {
        m_options = options;
        m_values = values;
        m_msgTextIds = msgTextIds;
        m_texts = texts;
        m_titles = titles;
        m_requestId = requestId;
        m_suppressible = suppressible;
        m_advancedPrompt = advancedPrompt;
        m_urls = urls;
        m_styledText = styledText;
    }

    public String requestId() {
        return m_requestId;
    }

    /** The server's question about an order; the user's answer goes back to the server, whose reply comes to the processor. */
    public static BaseConfirmationDialogData forQuestion(ConfirmOrderRequest question, IOrderSubmitResponseProcessor processor) {
        return new BaseConfirmationDialogData(question.getOptions().toStrArray(), null, question.ids(), question.texts(), question.headers(),
                question.requestID(), question.hasSuppress(), question.advancedPrompt(), question.urls(), true) {
            @Override
            public ButtonMessage.ISelectionListener createSelectionListener(ButtonMessage msg) {
                return selectedValue -> Control.instance().submitOrderQuestionConfirm(new ConfirmOrderRequest(requestId(),
                        question.orderID(), selectedValue, calculateDisplayStatus(msg)), processor);
            }
        };
    }

    public abstract ButtonMessage.ISelectionListener createSelectionListener(ButtonMessage msg);

    /** How the question was answered: "suppressed" when the user asked not to see it again. */
    public String calculateDisplayStatus(ButtonMessage msg) {
        return msg != null && msg.suppressChecked() ? "suppressed" : null;
    }

    public Dialog createDialog(Activity activity, int dialogId, boolean suppressed) {
        final String messageId = m_msgTextIds == null || m_msgTextIds.isEmpty() ? null : String.join(",", m_msgTextIds);
        final ButtonMessage msg = new ButtonMessage(activity, dialogId, messageId, m_suppressible && messageId != null,
                suppressed, R.layout.message_suppressible_buttons, null, false);
        final StringBuilder text = new StringBuilder();
        for (int i = 0; m_texts != null && i < m_texts.size(); i++) {
            if (text.length() > 0) {
                text.append(m_styledText ? "<br><br>" : "\n\n");
            }
            final String title = m_titles != null && i < m_titles.size() ? m_titles.get(i) : null;
            if (title != null && !title.isEmpty() && (i > 0 || m_texts.size() > 1)) {
                text.append(title).append(m_styledText ? "<br>" : "\n");
            }
            text.append(m_texts.get(i));
        }
        if (m_urls != null) {
            for (String url : m_urls) {
                text.append(m_styledText ? "<br>" : "\n").append(url);
            }
        }
        msg.setMessage(m_styledText ? BaseUIUtil.convertToStyledText(text.toString()) : text);
        final String title = m_titles != null && !m_titles.isEmpty() ? m_titles.get(0) : null;
        msg.setTitle(title != null && !title.isEmpty() ? title : L.getString(m_advancedPrompt ? R.string.WARNING : R.string.MESSAGE));
        msg.addButtons(m_options, m_values, null, createSelectionListener(msg));
        return msg;
    }
}
