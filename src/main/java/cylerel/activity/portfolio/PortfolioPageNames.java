/*
 * Lists the portfolio pages, each tied to a short symbol string, and maps a symbol back to its
 * page.
 */
package cylerel.activity.portfolio;

import com.connection.util.BaseUtils;

public enum PortfolioPageNames {
    POSITIONS("P"),
    OPTIONS("O"),
    ORDERS("OR"),
    IMPACT_LENS("I"),
    FIN_LENS("F"),
    BALANCES("B");

    private final String m_symbol;

    PortfolioPageNames(String symbol) {
        m_symbol = symbol;
    }

    public String symbol() {
        return m_symbol;
    }

    /**
     * Scans values in declaration order and returns the first page whose symbol equals the
     * argument, or null when none matches.
     */
    public static PortfolioPageNames bySymbol(String symbol) {
        for (PortfolioPageNames pn : values()) {
            if (BaseUtils.equals(symbol, pn.symbol())) {
                return pn;
            }
        }
        return null;
    }
}
