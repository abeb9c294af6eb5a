package cylerel.activity.contractdetails2;

import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import java.util.ArrayList;
import java.util.List;

/**
 * The legs of a combo from its record's third description: legs separated by ';', each a signed
 * ratio and the leg's contract ("1 AAPL JAN 150 Call;-1 AAPL JAN 160 Call"). A positive ratio is
 * bought, a negative one sold.
 */
public class LegDataSectionWrapper {

    /** One leg: its ratio (negative to sell) and contract. */
    public static class ComboLegInfo {
        private final int m_ratio;
        private final String m_description;

        public ComboLegInfo(int ratio, String description) {
            m_ratio = ratio;
            m_description = description;
        }

        public int ratio() {
            return m_ratio;
        }

        public String description() {
            return m_description;
        }
    }

    /** The legs of the description; a part without a ratio is left out. */
    public static List<ComboLegInfo> parseLegsDetails(String contractDescription3) {
        List<ComboLegInfo> legs = new ArrayList<>();
        for (String leg : contractDescription3.split(";")) {
            String[] parts = leg.trim().split("\\s+", 2);
            try {
                legs.add(new ComboLegInfo(Integer.parseInt(parts[0].replace("+", "")), parts.length > 1 ? parts[1] : ""));
            } catch (NumberFormatException e) {
                // not a leg
            }
        }
        return legs;
    }

    /**
     * One row per leg in the view, "Buy 1 AAPL ..." in the buy colour or "Sell 1 ..." in the sell
     * colour.
     */
    public static void fillViewByComboLegInfo(ViewGroup view, List legs, int buyColor, int sellColor) {
        view.removeAllViews();
        for (Object o : legs) {
            ComboLegInfo leg = (ComboLegInfo) o;
            boolean buy = leg.ratio() > 0;
            TextView row = new TextView(view.getContext());
            row.setText(L.getString(buy ? R.string.BUY : R.string.SELL) + " " + Math.abs(leg.ratio()) + " " + leg.description());
            row.setTextColor(buy ? buyColor : sellColor);
            view.addView(row);
        }
    }
}
