package cylerel.shared.uar;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A user access right from the UAR service ("rightCode" in its reply). Without a right the
 * matching buttons and links are hidden (white-label users).
 */
public enum UserAccessRight {
    FINANCIAL_INBOUND("FINANCIAL_INBOUND"),
    FINANCIAL_OUTBOUND("FINANCIAL_OUTBOUND"),
    POSITION_TRANSFERS("POSITION_TRANSFERS");

    /**
     * The rights that belong to account management (money and position transfers).
     */
    public static final Set<UserAccessRight> ACCOUNT_MANAGEMENT_PERMISSIONS =
            Collections.unmodifiableSet(EnumSet.of(FINANCIAL_INBOUND, FINANCIAL_OUTBOUND, POSITION_TRANSFERS));

    private final String m_key;

    UserAccessRight(String key) {
        m_key = key;
    }

    /**
     * Null for an unknown or null key.
     */
    public static UserAccessRight getByKey(String key) {
        for (UserAccessRight right : values()) {
            if (right.m_key.equals(key)) {
                return right;
            }
        }
        return null;
    }
}
