package links;

/**
 * The kinds of links the server serves. For a white-labelled user the links of some kinds are
 * filtered by the user's access rights (UAR).
 */
public enum LinkType {
    ACCOUNT_DEPOSIT("account_deposit", true),
    ACCOUNT_WITHDRAW("account_withdraw", true),
    TRANSFERS("transfers", true),
    STATEMENTS_AND_TAX("statements_and_tax", true),
    ABOUT_NEW("about_new", false);

    private final String m_linkType;
    private final boolean m_uarApplicable;

    LinkType(String linkType, boolean uarApplicable) {
        m_linkType = linkType;
        m_uarApplicable = uarApplicable;
    }

    /** The type as the server knows it. */
    public String linkType() {
        return m_linkType;
    }

    public boolean isUarApplicable() {
        return m_uarApplicable;
    }

    /** The type with this server name, or null. */
    public static LinkType getByLinkType(String linkType) {
        for (LinkType type : values()) {
            if (type.m_linkType.equals(linkType)) {
                return type;
            }
        }
        return null;
    }
}
