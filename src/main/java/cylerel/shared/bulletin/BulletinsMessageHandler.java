package cylerel.shared.bulletin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of the bulletins the server sent in this session and which of them are still
 * unread; fragments are told through IBaseFragment.onBulletinsUpdated.
 */
public class BulletinsMessageHandler {

    private final Set<String> m_unreadIds = ConcurrentHashMap.newKeySet();

    /**
     * A bulletin arrived; it counts as unread until markAsRead is called with its id.
     */
    public void onBulletin(String id) {
        m_unreadIds.add(id);
    }

    public void markAsRead(String id) {
        m_unreadIds.remove(id);
    }

    public boolean allBulletinsRead() {
        return m_unreadIds.isEmpty();
    }
}
