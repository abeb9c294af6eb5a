/*
 * Contract for items in the trade page counter list: each item reports an integer view type taken
 * from Type, where TradePageCounter is 0 and Separator is 1.
 */
package cylerel.activity.tradelaunchpad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface TradePageCounterColumn {
    public static enum Type {
        TradePageCounter(0),
        Separator(1);

        /**
         * Built once from values(); getEntries returns this same instance on every call.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int id;

        Type(int id) {
            this.id = id;
        }

        public static EnumEntries<Type> getEntries() {
            return $ENTRIES;
        }

        public final int getId() {
            return id;
        }
    }

    int getListItemType();

}
