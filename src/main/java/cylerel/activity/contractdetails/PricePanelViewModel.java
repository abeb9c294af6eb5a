package cylerel.activity.contractdetails;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.ContractInfo;

import control.Record;

import cylerel.app.R;
import cylerel.shared.ui.BasePricePanelViewModel;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

/**
 * The price panel of a contract: description, last price, change, bid and ask, the external
 * position holder and a snapshot button, filled from the contract's record.
 */
public class PricePanelViewModel extends BasePricePanelViewModel {
    private final Activity m_activity;
    private final TextView m_description;
    private final TextView m_lastPrice;
    private final TextView m_change;
    private final TextView m_changePercent;
    private final TextView m_bid;
    private final TextView m_ask;
    private final TextView m_extPosHolder;
    private final View m_snapshot;
    private Record m_record;

    /**
     * @param contractInfo the contract as selected, or null
     * @param snapshotMode whether the panel starts with snapshot market data
     */
    public PricePanelViewModel(Activity activity, View pricePanel, ContractInfo contractInfo, boolean snapshotMode) {
        super(pricePanel);
        m_activity = activity;
        m_description = pricePanel.findViewById(R.id.description);
        m_lastPrice = pricePanel.findViewById(R.id.last_price);
        m_change = pricePanel.findViewById(R.id.change);
        m_changePercent = pricePanel.findViewById(R.id.change_percent);
        m_bid = pricePanel.findViewById(R.id.bid_price);
        m_ask = pricePanel.findViewById(R.id.ask_price);
        m_extPosHolder = pricePanel.findViewById(R.id.ext_pos_holder);
        m_snapshot = pricePanel.findViewById(R.id.snapshot_button);
        BaseUIUtil.visibleOrGone(m_snapshot, snapshotMode);
    }

    public Activity activity() {
        return m_activity;
    }

    /** The snapshot button stays hidden from now on. */
    public void setForceHiddenSnapshot() {
        BaseUIUtil.visibleOrGone(m_snapshot, false);
    }

    public TextView getDescription() {
        return m_description;
    }

    public TextView getExtPosHolder() {
        return m_extPosHolder;
    }

    /** Shows the symbol and company of the record in the description. */
    public void setDescription() {
        Record record = m_record;
        if (record != null && m_description != null) {
            String company = record.companyName();
            m_description.setText(BaseUtils.isNotNull(company)
                    ? record.getShortSymbol() + " \u00B7 " + company : record.getShortSymbol());
        }
    }

    @Override
    public List getPricesFields() {
        return fieldsAsList(m_lastPrice);
    }

    @Override
    public List getChangePriceFields() {
        return fieldsAsList(m_change);
    }

    @Override
    public List getChangePercentFields() {
        return fieldsAsList(m_changePercent);
    }

    @Override
    public void updateTexts(Record record, int renderingHints) {
        super.updateTexts(record, renderingHints);
        if (m_bid != null) {
            m_bid.setText(BaseUtils.notNull(record.bidPrice()));
        }
        if (m_ask != null) {
            m_ask.setText(BaseUtils.notNull(record.askPrice()));
        }
        setDescription();
        // the bond report link shows when the record has a report
        BaseUIUtil.visibleOrGone(root().findViewById(R.id.bond_report), BaseUtils.isNotNull(record.bondReport()));
    }

    /**
     * Updates the panel from the record.
     * @param type the market data show mode of the caller
     */
    public void updateFromRecord(Record record, int type) {
        m_record = record;
        updateFromRecord(record);
    }

    /** What a tap on the bond report link of the panel (if it has one) does. */
    public void setBondReportOnClickListener(View.OnClickListener listener) {
        View bondReport = root().findViewById(R.id.bond_report);
        if (bondReport != null) {
            bondReport.setOnClickListener(listener);
        }
    }
}
