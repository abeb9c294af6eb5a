package cylerel.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * The header of the chart price select pane: the contract's last price and its change, coloured
 * by the change. A click on the header goes to the given listener while the header is enabled.
 */
public class PriceSelectHeaderAdapter {
    private final Activity m_activity;
    private final TextView m_lastPrice;
    private final TextView m_change;
    private final TextView m_changePercent;

    public PriceSelectHeaderAdapter(Activity activity, View root, View.OnClickListener clickListener, boolean isEnabled, Record record) {
        m_activity = activity;
        m_lastPrice = root.findViewById(R.id.last_price);
        m_change = root.findViewById(R.id.change);
        m_changePercent = root.findViewById(R.id.change_percent);
        root.setEnabled(isEnabled);
        root.setOnClickListener(isEnabled ? clickListener : null);
    }

    /**
     * Shows the record's prices; a null record keeps what is shown.
     */
    public void update(Record rec) {
        if (rec == null) {
            return;
        }
        m_lastPrice.setText(BaseUtils.notNull(rec.lastPrice()));
        final String change = rec.changePrice();
        m_change.setText(BaseUtils.notNull(change));
        final String changePercent = rec.changePercent();
        m_changePercent.setText(BaseUtils.isNotNull(changePercent) ? "(" + changePercent + ")" : "");
        final int color = BaseUIUtil.changeTextColor(rec.mktDataAvailability(), change, m_activity);
        m_change.setTextColor(color);
        m_changePercent.setTextColor(color);
    }
}
