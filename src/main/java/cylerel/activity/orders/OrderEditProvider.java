/*
 * Adapts the order ticket's fragment to the base provider's interface, so the shared ticket logic
 * and its rows reach the fragment, its subscription and its data holder through one object. Most
 * methods forward the call unchanged. Those that go through the subscription or the data holder
 * check it for null first, and then either skip the call or return null or false. The subscription
 * is looked up again on each call rather than stored, so the provider always uses whatever
 * subscription the fragment holds at that moment.
 */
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
 * subscription or its data holder.
 */
public class OrderEditProvider extends BaseOrderEditProvider {
    /**
     * Kept with its concrete type because most calls reach methods that only OrderEditFragment
     * has; the base class gets the same object from the constructor.
     */
    private final OrderEditFragment m_fragment;

    /**
     * The provider lives only as long as its fragment and holds no state of its own beyond this
     * reference.
     */
    public OrderEditProvider(OrderEditFragment fragment) {
        super(fragment);
        m_fragment = fragment;
    }

    /**
     * Can be null, for example before the fragment has its subscription or after it has dropped
     * it. Every caller below checks for null before use.
     */
    private OrderSubscription subscription() {
        return m_fragment.getSubscription();
    }

    @Override public Activity getActivity() { return m_fragment.getActivity(); }
    @Override public Activity getActivityIfSafe() { return m_fragment.getActivityIfSafe(); }
    @Override public ViewGroup contentView() { return m_fragment.rootView(); }
    @Override public View findViewById(int id) { return m_fragment.findViewById(id); }
    /**
     * The account change is lost without a subscription; nothing queues it for later.
     */
    @Override public void notifyAccountChanged(Account account) { if (subscription() != null) { subscription().notifyAccountChanged(account); } }
    @Override public void updateMainOrderFromOrderData() { m_fragment.updateMainOrderFromOrderData(); }
    /**
     * The failure text becomes the subscription's message state, which the ticket shows as a
     * message over itself, the same path the disclaimer below takes.
     */
    @Override public void orderRequestFailed(String errorMessage) { if (subscription() != null) { subscription().setMessageState(errorMessage); } }
    @Override public CreateOrderRequest createOrderRequest(boolean forAttachedOrder, boolean changesEnabled) throws InvalidDataException {
        return m_fragment.createOrderRequest(forAttachedOrder, changesEnabled);
    }
    @Override public void processOrderRules(OrderRulesResponse rules, char side) { m_fragment.processOrderRules(rules, side); }
    @Override public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse response) { m_fragment.onOrderPreviewData(response); }
    @Override public void onOrderSubmitted(Activity activity, Long id, String ocaGroup) { m_fragment.onOrderSubmitted(activity, id, ocaGroup); }
    @Override public String localOrderId() { return m_fragment.localOrderId(); }
    @Override public boolean isOCASecondaryOrder() { return m_fragment.isOCASecondaryOrder(); }
    @Override public void onQuantityChanged(Double quantity) { m_fragment.onQuantityChanged(quantity); }
    @Override public void checkButtons() { m_fragment.checkButtons(); }
    @Override public void clearFailedOrderState() { m_fragment.clearFailedOrderState(); }
    /**
     * Without a subscription the order is never counted as in process, so checks built on this see
     * an idle ticket.
     */
    @Override public boolean isOrderProcessState() { return subscription() != null && subscription().isOrderProcessState(); }
    /**
     * The account comes from the fragment's data holder; null when the holder is not there yet, as
     * well as when no account is chosen.
     */
    @Override public Account selectedAccount() { return m_fragment.dataHolder() != null ? m_fragment.dataHolder().account() : null; }
    @Override public boolean isCloseSide() { return m_fragment.isCloseSide(); }
    @Override public String orderOrigin() { return m_fragment.orderOrigin(); }
    @Override public void sharesAdShown(boolean set) { m_fragment.sharesAdShown(set); }
    @Override public void cashQuantityAdShown(boolean set) { m_fragment.cashQuantityAdShown(set); }
    @Override public boolean sharesAdShown() { return m_fragment.sharesAdShown(); }
    @Override public boolean cashQuantityAdShown() { return m_fragment.cashQuantityAdShown(); }
    @Override public Record getRecord() { return m_fragment.record(); }
    @Override public Record getRecordOrSnapshot() { return m_fragment.getRecordOrSnapshot(); }
    /**
     * Live records and snapshots are both listened to through the fragment itself, so this and the
     * next method return the same object.
     */
    @Override public IRecordListenable getRecordLisenable() { return m_fragment; }
    @Override public IRecordListenable getSnapshotListenable() { return m_fragment; }
    @Override public void openTradingSettingsOnDecisionMakerPage() { m_fragment.openTradingSettingsOnDecisionMakerPage(); }
    @Override public void showManualOrderTimeWarningDialog(Account account) { m_fragment.showManualOrderTimeWarningDialog(account); }
    @Override public char side() { return m_fragment.side(); }
    @Override public boolean isBag() { return m_fragment.isBag(); }
    @Override public void onAccountsListChanged() { m_fragment.onAccountsListChanged(); }
    /**
     * Like the position update below, this is dropped silently when the data holder is missing.
     */
    @Override public void updateMarketValueForAccount(String value) { if (m_fragment.dataHolder() != null) { m_fragment.dataHolder().updateMarketValueForAccount(value); } }
    @Override public void updatePositionForAccount(String value) { if (m_fragment.dataHolder() != null) { m_fragment.dataHolder().updatePositionForAccount(value); } }
    /**
     * The fragment's second argument is always false from this path; the shown code offers no
     * route to pass true.
     */
    @Override public void requestSecondaryRules(OrderRulesType rulesType) { m_fragment.requestSecondaryRules(rulesType, false); }
    @Override public boolean isClosePosition() { return m_fragment.isClosePosition(); }
    /**
     * Null here means no subscription, not that rules came back empty, so callers cannot tell the
     * two apart.
     */
    @Override public OrderRulesResponse orderRules() { return subscription() != null ? subscription().orderRules() : null; }
    @Override public String buyingPowerAvailableFunds() { return subscription() != null ? subscription().buyingPowerAvailableFunds() : null; }
    @Override public void updateFractionsAd() { m_fragment.updateFractionsAd(); }
    @Override public BaseOrderEditFragment.EUCostsDownloadManagerMediator downloadMediator() { return m_fragment.downloadMediator(); }
    @Override public OrderPreviewCostsFlagsHolder costsReportStatsHolder() { return subscription() != null ? subscription().costsReportStatsHolder() : null; }
    @Override public void requestOrderPreviewWithIbkrEuCostReport() { m_fragment.requestOrderPreviewWithIbkrEuCostReport(); }
    @Override public void requestClarification() { m_fragment.requestClarification(); }
    /**
     * The preview request is lost without a subscription; the reset of preview data further down
     * is guarded the same way.
     */
    @Override public void requestOrderPreview() { if (subscription() != null) { subscription().requestOrderPreview(); } }
    @Override public boolean hasChildOrders() { return m_fragment.hasChildOrders(); }
    @Override public boolean isDataDelayed() { return m_fragment.isDataDelayed(); }
    @Override public boolean isOvernight() { return m_fragment.isOvernight(); }
    @Override public void switchOvernightTrading(boolean checked) { m_fragment.switchOvernightTrading(checked); }
    @Override public void setPricePanelVisibility(boolean show) { m_fragment.setPricePanelVisibility(show); }
    @Override public void invokeMidPriceHelpDialog() { m_fragment.invokeMidPriceHelpDialog(); }
    @Override public void showPresetInfo() { m_fragment.showPresetInfo(); }
    /** The HSBC disclaimer of orders, in a message over the ticket. */
    @Override public void showHSBCOrderDisclaimer(CqeServiceResponse response) { if (subscription() != null && response != null) { subscription().setMessageState(response.text()); } }
    /** Scrolls the ticket to its end (where the submit slider is). */
    @Override public void scrollToBottom() {
        // The id is looked up through the fragment's own view lookup, from the shared R package,
        // so it resolves only inside the ticket's content view.
        final View scroll = findViewById(R.id.oe_scroll);
        // The instanceof test also covers a missing view (null), in which case nothing scrolls.
        if (scroll instanceof NestedScrollView) {
            ((NestedScrollView) scroll).fullScroll(View.FOCUS_DOWN);
        }
    }
    @Override public void setBuyingPowerAvailableFunds(OrderAccountRelatedData data) { m_fragment.setBuyingPowerAvailableFunds(data); }
    @Override public boolean allowOvernightTradingSwitch() { return m_fragment.allowOvernightTradingSwitch(); }
    @Override public void setFundsOnHold(String fundsInOrders, AccountAnnotateData data) { m_fragment.setFundsOnHold(fundsInOrders, data); }
    @Override public void showMidPriceHelpDialog() { m_fragment.showMidPriceHelpDialog(); }
    @Override public void syncPageConfigMenu() { m_fragment.syncPageConfigMenu(); }
    /** The staged OCA group changed: the ticket lists it again. */
    @Override public void onOcaGroupChanged() { m_fragment.onOcaGroupChanged(); }
    /** The order's status arrived: the ticket shows the order (with its attached orders) again. */
    @Override public void updateAttachedOrdersOnStatusArrived() { updateMainOrderFromOrderData(); }
    /** The fractional shares help, as a sheet over the ticket. */
    @Override public void showFracSharesHelp() {
        // getChildFragmentManager throws when the fragment is not attached to its activity, so the
        // sheet is shown only while it is added; otherwise the request does nothing.
        if (m_fragment.isAdded()) {
            // The tag matches the class name, so the sheet can be found in the child fragment
            // manager by that string.
            new FracSharesHelpBottomSheet().show(m_fragment.getChildFragmentManager(), "FracSharesHelpBottomSheet");
        }
    }
    @Override public void updateSnapshotButton() { m_fragment.updateSnapshotButton(); }
    @Override public void resetSliders() { m_fragment.resetSliders(); }
    @Override public void collapseOrderPreview() { m_fragment.collapseOrderPreview(); }
    /**
     * Skipped without a subscription, leaving any preview data where it is.
     */
    @Override public void resetOrderPreviewData() { if (subscription() != null) { subscription().resetOrderPreviewData(); } }
    @Override public boolean isOcaValidationPreviewRequestInProcess() { return m_fragment.isOcaValidationPreviewRequestInProcess(); }
    @Override public void openTradingSettingsActivity(boolean decMaker) { m_fragment.openTradingSettingsActivity(decMaker); }
    @Override public void onOCAValidationPreviewResult(OrderPreviewMessage.OrderPreviewMessageResponse response) { m_fragment.onOCAValidationPreviewResult(response); }
}
