package cylerel.activity.contractdetails;

import control.Record;

/**
 * Reads the trading permission of a contract from its record: whether the account may trade it
 * and why not.
 */
public final class TradingPermissionsTradingUtils {

    private TradingPermissionsTradingUtils() {
    }

    /** True when the server said the account has the permission to trade the contract. */
    public static boolean hasTradingPermission(Record record) {
        Integer permission = record.hasTradingPermission();
        return permission != null && permission > 0;
    }

    /** True when the server said the contract can't be traded or the account lacks the permission. */
    public static boolean showNonTradeableWarning(Record record) {
        Integer permission = record.hasTradingPermission();
        return Boolean.FALSE.equals(record.canTrade()) || (permission != null && permission <= 0);
    }

    /** The reasons, one a line. */
    public static String formatTradingIneligibilityReasons(String[] reasons) {
        return String.join("\n", reasons);
    }
}
