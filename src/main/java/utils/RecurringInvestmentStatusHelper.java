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
                getFrequencyString(data.frequency()));
    }


    /** Shows whether the plan runs: the status text and its bubble (the icon, when there is one). */
    public static void setStatus(android.widget.TextView status, android.widget.ImageView statusIcon, boolean active) {
        status.setText(active ? R.string.RI_ACTIVE : R.string.RI_PAUSED);
        status.setBackgroundResource(active ? R.drawable.impact_bubble_positive : R.drawable.impact_bubble_neutral);
        if (statusIcon != null) {
            statusIcon.setVisibility(android.view.View.GONE);
        }
    }

    /** The plan's row title: the contract it buys. */
    public static CharSequence formattedDescription(RecurringInvData data, CharSequence symbol) {
        return android.text.TextUtils.concat(L.getString(R.string.RI_BUY), " ", symbol);
    }

    /** The frequency as the server names it ("MONTHLY"), in words ("Monthly"). */
    public static String getFrequencyString(String frequency) {
        if (frequency == null || frequency.isEmpty()) {
            return "";
        }
        String lower = frequency.replace('_', ' ').toLowerCase(java.util.Locale.US);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
