package melneno;

import com.connection.util.BaseUtils;

/**
 * Informal list of web applications available from client apps.
 */
public enum RestWebAppType {
    /**
     * UNKNOWN is the fallback of byCodeName, so config entries that map here are discarded by
     * createDescriptors.
     */
    UNKNOWN("unknown"),
    DAM_SSO("dam_sso"),
    FUNDAMENTALS("fundamentals"),
    HOMEPAGE("home"),
    NEWS_READER("news-reader"),
    TAX_OPTIMIZER("taxopt"),
    POST_TRADE("posttrade"),
    IMPACT_LENS("impact_dashboard"),
    FIN_LENS("financial_lens"),
    SEARCHABLE_NEWS("searchable_news"),
    PHYSICAL_DELIVERY("physical_delivery"),
    ADS_MANAGER("ad_display"),
    HOT_NEWS("hotnews"),
    TRADE_WORLDWIDE("trade_worldwide"),
    CALENDAR("calendar"),
    CONTACT_US("contact_us2"),
    CARBON_OFFSETS("carbon_offset"),
    TRADING_VIEW("trading_view"),
    OPTION_CHAINS("option_chains"),
    OPTION_EXERCISE("option_exercise"),
    OPTION_WIZARD("option_wizard"),
    CES_and_RATING2("feedback"),
    DISCOVER("discover"),
    PERFORMANCE_DETAILS("performance_details"),
    MARKETS("markets"),
    BALANCES("portfolio_balances"),
    OPTION_ANALISYS("option_analysis"),
    DISCLOSURES("disclosures");

    /**
     * Config files refer to this code name, not the constant name, so CONTACT_US is matched by
     * "contact_us2". Code names must stay unique.
     */
    private final String m_codeName;

    /**
     * Type of a web application by the valid supplied codename.<br/>
     * If the supplied <code>codeName</code> param does not correspond to any of possible types then {@link RestWebAppType#UNKNOWN}.
     *
     * @param codeName codename of the app we're searching for
     * @return type
     */
    public static RestWebAppType byCodeName(String codeName) {
        // Returns the first match in declaration order.
        for (RestWebAppType value : RestWebAppType.values()) {
            if (BaseUtils.equals(value.m_codeName, codeName)) {
                return value;
            }
        }
        return UNKNOWN;
    }

    RestWebAppType(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }
}
