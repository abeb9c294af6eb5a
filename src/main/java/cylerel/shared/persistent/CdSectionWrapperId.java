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

    /** The calendar web app section (server id "CALENDAR"), on the calendar web app's page. */
    public static final CdSectionWrapperId CALENDAR = new CdSectionWrapperId("calendar", "CALENDAR", cylerel.app.R.string.CALENDAR, melneno.RestWebAppType.CALENDAR);

    private int m_captionId;
    private UrlHolder m_url;

    /** A web app section: its caption and the web app type whose descriptor gives its page. */
    public CdSectionWrapperId(String id, String serverId, int captionId, melneno.RestWebAppType type) {
        this(id, serverId);
        m_captionId = captionId;
        m_url = new UrlHolder(type);
    }

    public String caption() {
        return cylerel.shared.i18n.L.getString(m_captionId);
    }

    public UrlHolder url() {
        return m_url;
    }

    /** The web app type of a web app section, which names its page file. */
    public String type() {
        return m_url != null ? m_url.m_type.codeName() : m_id;
    }

    /** Where a web app section's page is: the base URL of its web app's descriptor. */
    public static class UrlHolder {
        private final melneno.RestWebAppType m_type;

        public UrlHolder(melneno.RestWebAppType type) {
            m_type = type;
        }

        /** A section with a page that shows more of it (a route of its web app). */
        public UrlHolder(melneno.RestWebAppType type, String moreUrl) {
            m_type = type;
            m_moreUrl = moreUrl;
        }

        private String m_moreUrl;

        public String baseUrl() {
            final melneno.RestWebAppDescriptor descriptor = melneno.RestWebAppDescriptor.byType(m_type);
            return descriptor != null ? descriptor.restWebAppDataHolder().baseUrl() : null;
        }

        public String sectionUrl() {
            return null;
        }

        /** The page that shows more of the section, null for none. */
        public String moreUrl() {
            return m_moreUrl;
        }
    }

    /** The contract's orders (ContractDetailsActivity2's orders section). */
    public static final CdSectionWrapperId ORDERS = new CdSectionWrapperId("orders", "ORDERS", cylerel.app.R.string.ORDERS);

    /** A section of the app's own, with its caption. */
    public CdSectionWrapperId(String id, String serverId, int captionId) {
        this(id, serverId);
        m_captionId = captionId;
    }

    public int captionId() {
        return m_captionId;
    }

    /** The Fundamentals web app's summary of the contract (server id "FUNDAMENTALS"); Show more opens the full summary. */
    public static final CdSectionWrapperId FUNDAMENTALS = new CdSectionWrapperId("fundamentals", "FUNDAMENTALS",
            cylerel.app.R.string.FUNDAMENTALS, melneno.RestWebAppType.FUNDAMENTALS);

    static {
        FUNDAMENTALS.m_url = new UrlHolder(melneno.RestWebAppType.FUNDAMENTALS, "#/summary");
    }
}
