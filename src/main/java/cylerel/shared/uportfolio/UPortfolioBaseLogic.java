package cylerel.shared.uportfolio;

/**
 * The client portfolio capabilities sent with a portfolio subscription: the kinds of rows beyond
 * plain positions that this client can show. Each is one letter; the server adds only those rows.
 */
public class UPortfolioBaseLogic {
    /** Cash rows: the balance of each currency. */
    public static final char CASH_ROW = 'C';
    /** Positions closed today (size zero), kept for their realized P&L. */
    public static final char ZERO_POSITIONS = 'Z';
    /** Rows of metals held as currencies. */
    public static final char METALS_ROW = 'M';

    public static void getCashRowCapability(StringBuilder capabilities) {
        capabilities.append(CASH_ROW);
    }

    public static void getZeroPositionsCapability(StringBuilder capabilities) {
        capabilities.append(ZERO_POSITIONS);
    }

    public static void getMetalsRowCapability(StringBuilder capabilities) {
        capabilities.append(METALS_ROW);
    }
}
