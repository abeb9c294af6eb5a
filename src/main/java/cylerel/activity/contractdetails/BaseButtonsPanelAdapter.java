package cylerel.activity.contractdetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.Record;

import cylerel.app.R;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The buy and sell buttons of a contract details screen. When the account may not trade the
 * contract they give way to a "not available for trading" text, whose tap opens the sheet with
 * the server's reasons.
 */
public abstract class BaseButtonsPanelAdapter {
    protected final IBaseButtonsPanelAdapterProvider m_provider;
    public final View.OnClickListener m_onClickListener;
    public ViewGroup m_buttonsPanel;
    public View m_buyButton;
    public View m_sellButton;
    public TextView m_notAvailableForTrading;

    public BaseButtonsPanelAdapter(IBaseButtonsPanelAdapterProvider provider) {
        m_provider = provider;
        m_onClickListener = v -> m_provider.onButtonClick(v);
    }

    public void initializeUi() {
        m_buttonsPanel = m_provider.buttonsPanel();
        m_buyButton = m_buttonsPanel.findViewById(R.id.buy_button);
        m_sellButton = m_buttonsPanel.findViewById(R.id.sell_button);
        m_notAvailableForTrading = m_buttonsPanel.findViewById(R.id.not_available_for_trading);
        m_buyButton.setOnClickListener(m_onClickListener);
        m_sellButton.setOnClickListener(m_onClickListener);
        m_notAvailableForTrading.setOnClickListener(v -> showTradeRestriction());
    }

    /** Puts the panel's own views in order: the restriction text, sell, buy (buy, sell where the user swapped them). */
    public void orderButtons() {
        m_buttonsPanel.removeAllViews();
        final boolean reversed = cylerel.shared.persistent.Config.INSTANCE.buySellReversed();
        for (View view : Arrays.asList(m_notAvailableForTrading, reversed ? m_buyButton : m_sellButton, reversed ? m_sellButton : m_buyButton)) {
            m_buttonsPanel.addView(view);
        }
    }

    public void showPanelUpdate() {
        m_buttonsPanel.setVisibility(View.VISIBLE);
    }

    /** Buy and sell while the contract can be traded, else the restriction text. */
    public void updateVisiblityBasesOnPermissions() {
        boolean restricted = TradingPermissionsTradingUtils.showNonTradeableWarning(m_provider.record());
        BaseUIUtil.visibleOrGone(m_buyButton, !restricted);
        BaseUIUtil.visibleOrGone(m_sellButton, !restricted);
        BaseUIUtil.visibleOrGone(m_notAvailableForTrading, restricted);
        if (restricted) {
            hideButtonsPanel();
        }
    }

    /** Lays out the restriction text in place of the buttons. */
    public abstract void hideButtonsPanel();

    public abstract BaseTradingRestrictedBottomSheetDialog tradeRestrictionBottomDialog(CharSequence message);

    /** Opens the sheet with the reasons the contract can't be traded. */
    public void showTradeRestriction() {
        Record record = m_provider.record();
        String[] reasons = record.tradingIneligibilityReasons();
        CharSequence message = reasons != null && reasons.length > 0
                ? TradingPermissionsTradingUtils.formatTradingIneligibilityReasons(reasons)
                : m_notAvailableForTrading.getText();
        tradeRestrictionBottomDialog(message).show(m_provider.getActivity().getSupportFragmentManager(), "TradingRestricted");
    }

    public List buttons() {
        return new ArrayList<>(Arrays.asList(m_buyButton, m_sellButton));
    }

    public String loggerName() {
        return "BaseButtonsPanelAdapter";
    }
}
