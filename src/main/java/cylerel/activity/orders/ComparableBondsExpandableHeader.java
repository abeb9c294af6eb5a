package cylerel.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.shared.ui.OrderEntryExpandableHeader;

import orders.MuniCompliance;

/**
 * The comparable bonds section of a muni bond's order ticket: one row per comparable bond that
 * the order rules' muni compliance names. The section shows only when there are some.
 */
public class ComparableBondsExpandableHeader extends OrderEntryExpandableHeader {
    private final Activity m_activity;
    private final ViewGroup m_holder;

    /**
     * @param holderId the view that takes the rows
     */
    public ComparableBondsExpandableHeader(Activity activity, View root, int holderId, int focusId, String headerText, boolean expanded) {
        super(root, holderId, focusId, headerText, expanded);
        m_activity = activity;
        m_holder = root.findViewById(holderId);
        show(false);
    }

    /**
     * Lists the comparable bonds of the compliance; the side is the order's ('B' or 'S'), whose
     * bonds the rules hold.
     */
    public void updateFromMuniCompliance(MuniCompliance compliance, char side) {
        m_holder.removeAllViews();
        if (compliance != null) {
            for (String bond : compliance.comparableBonds()) {
                TextView row = new TextView(m_activity);
                row.setText(bond);
                m_holder.addView(row);
            }
        }
        show(m_holder.getChildCount() > 0);
    }
}
