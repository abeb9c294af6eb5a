/*
 * Lists the trade page counter kinds ORDERS, TRADES, ITM_OPTIONS and RECURRING. getEntries returns
 * them as a single EnumEntries list, built once from values().
 */
package cylerel.activity.tradelaunchpad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TradePageCounterType {
    ORDERS, TRADES, ITM_OPTIONS, RECURRING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TradePageCounterType> getEntries() {
        return $ENTRIES;
    }
}
