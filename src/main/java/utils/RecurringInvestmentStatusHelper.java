package utils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.recurringinvestment.RecurringInvData;

/**
 * Texts of a recurring investment plan for the order lists.
 */
public class RecurringInvestmentStatusHelper {

    /** What the plan does, as an order list row says it: its frequency and whether it runs. */
    public static String getTwsInstruction(RecurringInvData data) {
        return L.getString(data.isActive() ? R.string.RI_TWS_INSTRUCTION : R.string.RI_TWS_INSTRUCTION_PAUSED,
                com.connection.util.BaseUtils.notNull(data.frequency()));
    }

}
