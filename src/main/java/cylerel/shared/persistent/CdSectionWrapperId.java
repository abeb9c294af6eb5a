package cylerel.shared.persistent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Id of a contract details section: the local id the app uses and the id the server sends for it.
 * Each section registers itself when created, so it can be found by either id.
 */
public class CdSectionWrapperId {
    private static final Map<String, CdSectionWrapperId> s_byId = new LinkedHashMap<>();

    private final String m_id;
    private final String m_serverId;

    public CdSectionWrapperId(String id, String serverId) {
        m_id = id;
        m_serverId = serverId;
        synchronized (s_byId) {
            s_byId.put(id, this);
        }
    }

    public String id() {
        return m_id;
    }

    public String serverId() {
        return m_serverId;
    }

    /**
     * The section with this local id, or null if none is known.
     */
    public static CdSectionWrapperId byId(String id) {
        synchronized (s_byId) {
            return s_byId.get(id);
        }
    }

    /**
     * The local id of the section the server calls serverId (the server's contract details
     * sections list), or null if no known section has that server id.
     */
    public static String localIdForR2Section(String serverId) {
        synchronized (s_byId) {
            for (CdSectionWrapperId section : s_byId.values()) {
                if (section.m_serverId.equals(serverId)) {
                    return section.m_id;
                }
            }
        }
        return null;
    }
}
