package cylerel.activity.orders.orderconditions;

/**
 * The market data and company logos of the contracts in order condition cells; here, the logo
 * type those cells load and read logos under. It is the type the recent-contracts list uses
 * (BaseTradeLaunchpadFragment.RECENT_COMPANY_LOGO_TYPE): the OCA screen downloads its logos under
 * that type and reads them back under this one, so the two must match.
 */
public final class LogoConditionCellMarketDataManager {
    public static final String LOGO_TYPE = "RECENT";

    private LogoConditionCellMarketDataManager() {
    }
}
