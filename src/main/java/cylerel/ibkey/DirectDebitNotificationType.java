/*
 * Each constant carries three string resource ids: a title, a message and an action. The
 * notification sheet turns them into its title, its message and its button text. The sheet saves
 * the constant in its arguments by name.
 */
package cylerel.ibkey;

import cylerel.shared.R;

/** The kinds of direct debit notice the notification sheet shows, with their texts. */
public enum DirectDebitNotificationType {
    /**
     * The constructor takes its ids in this order: title, message, action.
     */
    REVIEW_DIRECT_DEBITS(R.string.IBKEY_DIRECTDEBIT_TITLE, R.string.IBKEY_DIRECTDEBIT_NOTIFICATION_REVIEW, R.string.IBKEY_DIRECTDEBIT_REVIEW);

    private final int m_titleId;
    private final int m_messageId;
    private final int m_actionId;

    DirectDebitNotificationType(int titleId, int messageId, int actionId) {
        m_titleId = titleId;
        m_messageId = messageId;
        m_actionId = actionId;
    }

    public int titleId() {
        return m_titleId;
    }

    public int messageId() {
        return m_messageId;
    }

    public int actionId() {
        return m_actionId;
    }
}
