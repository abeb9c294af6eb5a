package cylerel.shared.ibpush.ui;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of the push messages (IB push) the app received and which of them the user has
 * not read yet.
 */
public class TwsPushMessageHandler {

    private static final TwsPushMessageHandler s_instance = new TwsPushMessageHandler();

    private final Set<String> m_unreadIds = ConcurrentHashMap.newKeySet();

    public static TwsPushMessageHandler instance() {
        return s_instance;
    }

    /**
     * A message arrived; it counts as unread until markAsRead is called with its id.
     */
    public void onMessage(String id) {
        m_unreadIds.add(id);
    }

    public void markAsRead(String id) {
        m_unreadIds.remove(id);
    }

    public boolean allMessagesRead() {
        return m_unreadIds.isEmpty();
    }
}
