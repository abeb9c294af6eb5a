package cylerel.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.ContractInfo;

import control.Record;

import cylerel.activity.contractdetails.PricePanelViewModel;
import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

/**
 * The price panel of the order ticket: the contract's panel plus the exchanges that quote the
 * bid, ask and last (when the user shows exchange codes) and a snapshot button for contracts
 * without streaming market data.
 */
public class OrderEditPricePanelViewModel extends PricePanelViewModel {
    private final View m_snapshot;
    private final View m_exchangesContainer;
    private final TextView m_bidExchanges;
    private final TextView m_askExchanges;
    private final TextView m_lastExchanges;
    private boolean m_snapshotMode;
    private boolean m_snapshotLoading;

    public OrderEditPricePanelViewModel(Activity activity, View pricePanel, ContractInfo contractInfo, boolean snapshotMode) {
        super(activity, pricePanel, contractInfo, snapshotMode);
        m_snapshotMode = snapshotMode;
        m_snapshot = pricePanel.findViewById(R.id.snapshot_button);
        m_exchangesContainer = pricePanel.findViewById(R.id.exchanges_container);
        m_bidExchanges = pricePanel.findViewById(R.id.bid_exchanges);
        m_askExchanges = pricePanel.findViewById(R.id.ask_exchanges);
        m_lastExchanges = pricePanel.findViewById(R.id.last_exchanges);
    }

    public void setSnapshotOnClickListener(View.OnClickListener listener) {
        if (m_snapshot != null) {
            m_snapshot.setOnClickListener(listener);
        }
    }

    /**
     * Switches the panel to snapshot market data; true when it changed, false when it already
     * was in that mode.
     */
    public boolean setSnapshotMode(boolean snapshotMode) {
        if (m_snapshotMode == snapshotMode) {
            return false;
        }
        m_snapshotMode = snapshotMode;
        updateSnapshotButton();
        return true;
    }

    /** The snapshot asked for is on its way: the button waits until the data comes. */
    public void indicateSnapshotLoading() {
        m_snapshotLoading = true;
        updateSnapshotButton();
    }

    /** Shows the snapshot button in snapshot mode, disabled while a snapshot loads. */
    public void updateSnapshotButton() {
        BaseUIUtil.visibleOrGone(m_snapshot, m_snapshotMode);
        if (m_snapshot != null) {
            m_snapshot.setEnabled(!m_snapshotLoading);
            if (m_snapshot instanceof TextView) {
                ((TextView) m_snapshot).setText(m_snapshotLoading ? L.getString(R.string.LOADING) : L.getString(R.string.SNAPSHOT));
            }
        }
    }

    public void updateExchangesContainerVisibility(boolean show) {
        BaseUIUtil.visibleOrGone(m_exchangesContainer, show);
    }

    /** The user switched exchange codes on or off. */
    public void showExchanges(boolean show) {
        updateExchangesContainerVisibility(show);
    }

    public void showOrHide(boolean visible) {
        BaseUIUtil.visibleOrGone(root(), visible);
    }

    @Override
    public void updateTexts(Record record, int renderingHints) {
        super.updateTexts(record, renderingHints);
        // Data came, so a snapshot asked for has arrived.
        if (m_snapshotLoading) {
            m_snapshotLoading = false;
            updateSnapshotButton();
        }
        setExchanges(m_bidExchanges, record.bidNBBOExchangeCodes());
        setExchanges(m_askExchanges, record.askNBBOExchangeCodes());
        setExchanges(m_lastExchanges, record.lastNBBOExchangeCodes());
    }

    private static void setExchanges(TextView tv, String codes) {
        if (tv != null) {
            tv.setText(BaseUtils.notNull(codes));
        }
    }
}
