package cylerel.activity.orders.orderconditions;

import mktdata.MktDataField;

/**
 * The market data of the contracts in order condition cells; here, the fields a cell needs to
 * name its contract.
 */
public final class RecordConditionCellMarketDataManger {
    public static final Integer[] FLAGS_FOR_SYMBOL = {MktDataField.SYMBOL, MktDataField.CONTRACT_DESCRIPTION_1,
            MktDataField.CONTRACT_DESCRIPTION_2, MktDataField.LISTING_EXCHANGE};

    private RecordConditionCellMarketDataManger() {
    }
}
