package cylerel.activity.orders;

import account.Account;
import account.AccountAnnotateData;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import control.Record;

import cqe.CqeServiceResponse;

import cylerel.shared.R;
import cylerel.shared.activity.orders.BaseOrderEditFragment;
import cylerel.shared.activity.orders.BaseOrderEditProvider;
import cylerel.shared.activity.orders.OrderAccountRelatedData;
import cylerel.shared.md.IRecordListenable;

import messages.InvalidDataException;

import orders.CreateOrderRequest;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.preview.OrderPreviewCostsFlagsHolder;
import orders.preview.OrderPreviewMessage;

/**
 * The order ticket as its logic and rows see it: each call goes to the ticket's fragment, its
 * subscription or its data holder. Made with no fragment (before the screen binds), it answers
 * nothing and does nothing.
 */
public class OrderEditProvider extends BaseOrderEditProvider {
    private final OrderEditFragment m_fragment;

    public OrderEditProvider(OrderEditFragment fragment) {
        super(fragment);
        m_fragment = fragment;
    }

    private OrderSubscription subscription() {
        return m_fragment != null ? m_fragment.getSubscription() : null;
    }

    @Override public Activity getActivity() { return m_fragment != null ? m_fragment.getActivity() : null; }
    @Override public Activity getActivityIfSafe() { return m_fragment != null ? m_fragment.getActivityIfSafe() : null; }
    @Override public ViewGroup contentView() { return m_fragment != null ? m_fragment.rootView() : null; }
    @Override public View findViewById(int id) { return m_fragment != null ? m_fragment.findViewById(id) : null; }
    @Override public void notifyAccountChanged(Account account) { if (subscription() != null) { subscription().notifyAccountChanged(account); } }
    @Override public void updateMainOrderFromOrderData() { if (m_fragment != null) { m_fragment.updateMainOrderFromOrderData(); } }
    @Override public void orderRequestFailed(String errorMessage) { if (subscription() != null) { subscription().setMessageState(errorMessage); } }
    @Override public CreateOrderRequest createOrderRequest(boolean forAttachedOrder, boolean changesEnabled) throws InvalidDataException {
        if (m_fragment == null) {
            throw new InvalidDataException("no order screen");
        }
        return m_fragment.createOrderRequest(forAttachedOrder, changesEnabled);
    }
    @Override public void processOrderRules(OrderRulesResponse rules, char side) { if (m_fragment != null) { m_fragment.processOrderRules(rules, side); } }
    @Override public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse response) { if (m_fragment != null) { m_fragment.onOrderPreviewData(response); } }
    @Override public void onOrderSubmitted(Activity activity, Long id, String orderRef) { if (m_fragment != null) { m_fragment.onOrderSubmitted(activity, id, orderRef); } }
    @Override public String localOrderId() { return m_fragment != null ? m_fragment.localOrderId() : null; }
    @Override public boolean isOCASecondaryOrder() { return m_fragment != null && m_fragment.isOCASecondaryOrder(); }
    @Override public void onQuantityChanged(Double quantity) { if (m_fragment != null) { m_fragment.onQuantityChanged(quantity); } }
    @Override public void checkButtons() { if (m_fragment != null) { m_fragment.checkButtons(); } }
    @Override public void clearFailedOrderState() { if (m_fragment != null) { m_fragment.clearFailedOrderState(); } }
    @Override public boolean isOrderProcessState() { return subscription() != null && subscription().isOrderProcessState(); }
    @Override public Account selectedAccount() { return m_fragment != null && m_fragment.dataHolder() != null ? m_fragment.dataHolder().account() : null; }
    @Override public boolean isCloseSide() { return m_fragment != null && m_fragment.isCloseSide(); }
    @Override public String orderOrigin() { return m_fragment != null ? m_fragment.orderOrigin() : null; }
    @Override public void sharesAdShown(boolean set) { if (m_fragment != null) { m_fragment.sharesAdShown(set); } }
    @Override public void cashQuantityAdShown(boolean set) { if (m_fragment != null) { m_fragment.cashQuantityAdShown(set); } }
    @Override public boolean sharesAdShown() { return m_fragment != null && m_fragment.sharesAdShown(); }
    @Override public boolean cashQuantityAdShown() { return m_fragment != null && m_fragment.cashQuantityAdShown(); }
    @Override public Record getRecord() { return m_fragment != null ? m_fragment.record() : null; }
    @Override public Record getRecordOrSnapshot() { return m_fragment != null ? m_fragment.getRecordOrSnapshot() : null; }
    @Override public IRecordListenable getRecordLisenable() { return m_fragment; }
    @Override public IRecordListenable getSnapshotListenable() { return m_fragment; }
    @Override public void openTradingSettingsOnDecisionMakerPage() { if (m_fragment != null) { m_fragment.openTradingSettingsOnDecisionMakerPage(); } }
    @Override public void showManualOrderTimeWarningDialog(Account account) { if (m_fragment != null) { m_fragment.showManualOrderTimeWarningDialog(account); } }
    @Override public char side() { return m_fragment != null ? m_fragment.side() : '\0'; }
    @Override public boolean isBag() { return m_fragment != null && m_fragment.isBag(); }
    @Override public void onAccountsListChanged() { if (m_fragment != null) { m_fragment.onAccountsListChanged(); } }
    @Override public void updateMarketValueForAccount(String value) { if (m_fragment != null && m_fragment.dataHolder() != null) { m_fragment.dataHolder().updateMarketValueForAccount(value); } }
    @Override public void updatePositionForAccount(String value) { if (m_fragment != null && m_fragment.dataHolder() != null) { m_fragment.dataHolder().updatePositionForAccount(value); } }
    @Override public void requestSecondaryRules(OrderRulesType rulesType) { if (m_fragment != null) { m_fragment.requestSecondaryRules(rulesType, false); } }
    @Override public boolean isClosePosition() { return m_fragment != null && m_fragment.isClosePosition(); }
    @Override public OrderRulesResponse orderRules() { return subscription() != null ? subscription().orderRules() : null; }
    @Override public String buyingPowerAvailableFunds() { return subscription() != null ? subscription().buyingPowerAvailableFunds() : null; }
    @Override public void updateFractionsAd() { if (m_fragment != null) { m_fragment.updateFractionsAd(); } }
    @Override public BaseOrderEditFragment.EUCostsDownloadManagerMediator downloadMediator() { return m_fragment != null ? m_fragment.downloadMediator() : null; }
    @Override public OrderPreviewCostsFlagsHolder costsReportStatsHolder() { return subscription() != null ? subscription().costsReportStatsHolder() : null; }
    @Override public void requestOrderPreviewWithIbkrEuCostReport() { if (m_fragment != null) { m_fragment.requestOrderPreviewWithIbkrEuCostReport(); } }
    @Override public void requestClarification() { if (m_fragment != null) { m_fragment.requestClarification(); } }
    @Override public void requestOrderPreview() { if (subscription() != null) { subscription().requestOrderPreview(); } }
    @Override public boolean hasChildOrders() { return m_fragment != null && m_fragment.hasChildOrders(); }
    @Override public boolean isDataDelayed() { return m_fragment != null && m_fragment.isDataDelayed(); }
    @Override public boolean isOvernight() { return m_fragment != null && m_fragment.isOvernight(); }
    @Override public void switchOvernightTrading(boolean checked) { if (m_fragment != null) { m_fragment.switchOvernightTrading(checked); } }
    @Override public void setPricePanelVisibility(boolean show) { if (m_fragment != null) { m_fragment.setPricePanelVisibility(show); } }
    @Override public void invokeMidPriceHelpDialog() { if (m_fragment != null) { m_fragment.invokeMidPriceHelpDialog(); } }
    @Override public void showPresetInfo() { if (m_fragment != null) { m_fragment.showPresetInfo(); } }
    /** The HSBC disclaimer of orders, in a message over the ticket. */
    @Override public void showHSBCOrderDisclaimer(CqeServiceResponse response) { if (subscription() != null && response != null) { subscription().setMessageState(response.text()); } }
    /** Scrolls the ticket to its end (where the submit slider is). */
    @Override public void scrollToBottom() {
        final View scroll = findViewById(R.id.oe_scroll);
        if (scroll instanceof NestedScrollView) {
            ((NestedScrollView) scroll).fullScroll(View.FOCUS_DOWN);
        }
    }
    @Override public void setBuyingPowerAvailableFunds(OrderAccountRelatedData data) { if (m_fragment != null) { m_fragment.setBuyingPowerAvailableFunds(data); } }
    @Override public boolean allowOvernightTradingSwitch() { return m_fragment != null && m_fragment.allowOvernightTradingSwitch(); }
    @Override public void setFundsOnHold(String fundsInOrders, AccountAnnotateData data) { if (m_fragment != null) { m_fragment.setFundsOnHold(fundsInOrders, data); } }
    @Override public void showMidPriceHelpDialog() { if (m_fragment != null) { m_fragment.showMidPriceHelpDialog(); } }
    @Override public void syncPageConfigMenu() { if (m_fragment != null) { m_fragment.syncPageConfigMenu(); } }
    /** The order's status arrived: the ticket shows the order (with its attached orders) again. */
    @Override public void updateAttachedOrdersOnStatusArrived() { updateMainOrderFromOrderData(); }
    /** The fractional shares help, as a sheet over the ticket. */
    @Override public void showFracSharesHelp() {
        if (m_fragment != null && m_fragment.isAdded()) {
            new FracSharesHelpBottomSheet().show(m_fragment.getChildFragmentManager(), "FracSharesHelpBottomSheet");
        }
    }
    @Override public void updateSnapshotButton() { if (m_fragment != null) { m_fragment.updateSnapshotButton(); } }
    @Override public void resetSliders() { if (m_fragment != null) { m_fragment.resetSliders(); } }
    @Override public void collapseOrderPreview() { if (m_fragment != null) { m_fragment.collapseOrderPreview(); } }
    @Override public void resetOrderPreviewData() { if (subscription() != null) { subscription().resetOrderPreviewData(); } }
    @Override public boolean isOcaValidationPreviewRequestInProcess() { return m_fragment != null && m_fragment.isOcaValidationPreviewRequestInProcess(); }
    @Override public void openTradingSettingsActivity(boolean decMaker) { if (m_fragment != null) { m_fragment.openTradingSettingsActivity(decMaker); } }
    @Override public void onOCAValidationPreviewResult(OrderPreviewMessage.OrderPreviewMessageResponse response) { if (m_fragment != null) { m_fragment.onOCAValidationPreviewResult(response); } }
}
