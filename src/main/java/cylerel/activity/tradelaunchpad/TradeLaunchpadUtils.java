package cylerel.activity.tradelaunchpad;

import com.connection.util.BaseUtils;

import control.Record;

/**
 * Texts the trade launchpad shows for a contract's market data.
 */
public final class TradeLaunchpadUtils {

    private TradeLaunchpadUtils() {
    }

    /**
     * The record's last price as the server sent it; null while there is none.
     */
    public static CharSequence lastPrice(Record record) {
        final String lastPrice = record.lastPrice();
        return BaseUtils.isNull(lastPrice) ? null : lastPrice;
    }

    /**
     * The halted mark shown after the price change while trading in the contract is halted; null
     * when it is not. The record carries no halted state yet, so there is no mark.
     */
    public static String changeTextWithHalted(Record record) {
        return null;
    }
}
