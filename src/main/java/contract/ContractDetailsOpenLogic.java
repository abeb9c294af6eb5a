package contract;

import android.app.Activity;
import android.content.Intent;

import cylerel.shared.activity.base.IRoRwSwitchContextProvider;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.interfaces.SharedFactory;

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

    /**
     * Opens the contract details screen of the contract (conid@exchange) from the activity.
     */
    public void open(StatefullSubscription.MdRequestHourglassState hourglass, Activity activity, String conidEx,
                     String secType) {
        open(hourglass, activity, conidEx, secType, null, false, false);
    }

    /**
     * Opens the contract details screen of the contract (conid@exchange) from the activity; the
     * symbol, when given, goes with it. The flags are the caller's (new task, read-write).
     */
    public void open(StatefullSubscription.MdRequestHourglassState hourglass, Activity activity, String conidEx,
                     String secType, String symbol, boolean newTask, boolean readWrite) {
        Intent intent = new Intent(activity, SharedFactory.getClassProvider().getContractDetailsActivity());
        intent.putExtra("cylerel.activity.conidExchange", conidEx);
        intent.putExtra("cylerel.activity.secType", secType);
        if (symbol != null) {
            intent.putExtra("cylerel.activity.symbol", symbol);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (readWrite && activity instanceof IRoRwSwitchContextProvider) {
            // read-write: the session is made read-write first, as the app's other read-write starts do
            RoRwSwitchLogic.startActivityRwMode((IRoRwSwitchContextProvider) activity, intent, null);
        } else {
            activity.startActivity(intent);
        }
    }
}
