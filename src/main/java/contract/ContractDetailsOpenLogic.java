package contract;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/** How contract details are opened from a record; the record must carry these fields first. */
public class ContractDetailsOpenLogic {
    /**
     * The market-data fields that opening contract details reads from the record: the symbol, the
     * security type, the descriptions, the company, the listing exchange and the event flag.
     */
    public static FlagsHolder mandatoryDataFlags() {
        return new FlagsHolder(
                MktDataField.SYMBOL,
                MktDataField.SEC_TYPE,
                MktDataField.CONTRACT_DESCRIPTION_1,
                MktDataField.CONTRACT_DESCRIPTION_2,
                MktDataField.CONTRACT_DESCRIPTION_4,
                MktDataField.COMPANY_NAME,
                MktDataField.LISTING_EXCHANGE,
                MktDataField.IS_EVENT_TRADING);
    }
}
