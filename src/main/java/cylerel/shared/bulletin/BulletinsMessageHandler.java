package cylerel.shared.bulletin;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of the bulletins the server sent in this session and which of them are still
 * unread; fragments are told through IBaseFragment.onBulletinsUpdated.
 */
public class BulletinsMessageHandler {

    private final Set<String> m_unreadIds = ConcurrentHashMap.newKeySet();
    /** Bulletin texts by id, in the order they arrived. */
    private final Map<String, String> m_texts = new LinkedHashMap<>();

    /**
     * A bulletin arrived; it counts as unread until markAsRead is called with its id.
     */
    public void onBulletin(String id) {
        m_unreadIds.add(id);
    }

    /**
     * A bulletin with its text arrived; it counts as unread until markAsRead is called with its id.
     */
    public void onBulletin(String id, String text) {
        synchronized (m_texts) {
            m_texts.put(id, text);
        }
        onBulletin(id);
    }

    public void markAsRead(String id) {
        m_unreadIds.remove(id);
    }

    public boolean allBulletinsRead() {
        return m_unreadIds.isEmpty();
    }

    /**
     * The ids and texts of the unread bulletins that came with a text, oldest first.
     */
    public List<Map.Entry<String, String>> unreadBulletins() {
        final List<Map.Entry<String, String>> result = new ArrayList<>();
        synchronized (m_texts) {
            for (Map.Entry<String, String> entry : m_texts.entrySet()) {
                if (m_unreadIds.contains(entry.getKey())) {
                    result.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
                }
            }
        }
        return result;
    }
}
