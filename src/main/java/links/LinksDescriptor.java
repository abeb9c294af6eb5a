package links;

import cylerel.shared.uar.UserAccessRight;

/** A particular link: its type, its id within the type, and the access right it needs (or none). */
public enum LinksDescriptor {
    FUND_DEPOSIT(LinkType.ACCOUNT_DEPOSIT, "account_deposit", UserAccessRight.FINANCIAL_INBOUND),
    FUND_WITHDRAW(LinkType.ACCOUNT_WITHDRAW, "account_withdraw", UserAccessRight.FINANCIAL_OUTBOUND),
    TRANSFER_FUNDS_DEPOSIT(LinkType.TRANSFERS, "deposit", UserAccessRight.FINANCIAL_INBOUND),
    TRANSFER_FUNDS_WITHDRAWAL(LinkType.TRANSFERS, "withdrawal", UserAccessRight.FINANCIAL_OUTBOUND),
    TRANSFER_POSITIONS(LinkType.TRANSFERS, "position_transfer", UserAccessRight.POSITION_TRANSFERS),
    STATEMENTS_AND_TAX(LinkType.STATEMENTS_AND_TAX, "statements", null),
    /** The "What's new" page of the about-new links. */
    WHATS_NEW(LinkType.ABOUT_NEW, "whats_new", null);

    private final LinkType m_linkType;
    private final String m_linkId;
    private final UserAccessRight m_uar;

    LinksDescriptor(LinkType linkType, String linkId, UserAccessRight uar) {
        m_linkType = linkType;
        m_linkId = linkId;
        m_uar = uar;
    }

    public LinkType linkType() {
        return m_linkType;
    }

    public String linkId() {
        return m_linkId;
    }

    /** The right a user needs to see the link, or null when any user may. */
    public UserAccessRight uar() {
        return m_uar;
    }

    /** The descriptor of the link with this id, or null. */
    public static LinksDescriptor getByLinkKey(String linkId) {
        for (LinksDescriptor descriptor : values()) {
            if (descriptor.m_linkId.equals(linkId)) {
                return descriptor;
            }
        }
        return null;
    }
}
