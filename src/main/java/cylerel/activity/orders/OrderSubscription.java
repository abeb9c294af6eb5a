/*
 * Ties an order-entry screen to an OrderSubscriptionLogic object that holds the order state and
 * does nearly all of the work, while most public methods here simply forward to it. The
 * constructor fills an OrderSubscribeHolder with the order's record, side, close flags, combo id,
 * initial type and price, origin and OCA flag, then builds the logic from it. Binding hooks give
 * the logic a fresh OrderEditProvider for the current fragment and bind or unbind the fragment's
 * table only when that fragment has an adapter. onSubscribe starts account, logic and
 * recurring-investment listening, and onUnsubscribe stops them and also drops child-order data. A
 * ChildOrdersTableModel is created lazily, at most once and only when attaching to working orders
 * is allowed; it is subscribed after submission and destroyed on cleanup.
 */
package cylerel.activity.orders;

import account.Account;

import amc.datamodel.orders.OrderChildOrdersLogic;

import android.app.Activity;

import contract.SecType;

import control.Control;
import control.OrderEntryTelemetryManager;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.contractdetails.ChildOrdersTableModel;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.BaseOrderEditSubscription;
import cylerel.shared.activity.orders.IOrderSubscription;
import cylerel.shared.activity.orders.OrderSubscribeHolder;
import cylerel.shared.activity.orders.OrderSubscriptionLogic;
import cylerel.shared.activity.orders.PriceCapData;
import cylerel.shared.activity.orders.PriceCapGetPresetResponse;
import cylerel.shared.md.RecordListener;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mktdata.MktDataField;

import orders.ConfirmOrderRequest;
import orders.CreateOrderRequest;
import orders.OrderRulesType;
import orders.OrderTypeToken;

import org.json.JSONObject;

public class OrderSubscription extends BaseOrderEditSubscription implements IOrderSubscription {

    // market data fields for the child orders table
    public static final List MD_FLAGS = Arrays.asList(
            MktDataField.SYMBOL,
            MktDataField.CONTRACT_DESCRIPTION_1,
            MktDataField.CONTRACT_DESCRIPTION_2,
            MktDataField.LISTING_EXCHANGE,
            MktDataField.WIDE_PRICE_ATTRIBUTES,
            MktDataField.CONTRACT_DESCRIPTION_4,
            MktDataField.IS_EVENT_TRADING);

    /**
     * Assigned once in the constructor and also handed to the base class through baseLogic, so
     * base-class behaviour and the forwards here act on one shared state.
     */
    public final OrderSubscriptionLogic m_logic;
    public ChartPriceSelectSubscription m_chartPriceSelectSubscription;
    /**
     * Stays null until createOrdersModel succeeds, which is why every use below checks for null
     * first.
     */
    public ChildOrdersTableModel m_childOrdersModel;

    /**
     * Constructor.
     * @param key contains subscription key information
     * @param fragment - reference to owner fragment, used for the order edit provider and predefined account data
     * @param orderRecord - record that relates to order
     * @param side - BUY/SELL
     * @param closePosition - whether the order closes a position
     * @param closeSide - close side flag
     * @param comboConidEx - combo conidEx of the order
     * @param initialOrderType - if order passed with specific type Stop etc
     * @param initialDominantPrice - price that contain order potentially execution price or some computed price.
     *                             So to not compute it twice it should to be set.
     * @param orderOrigin - describe context from which order was created
     * @param isOCASecondaryOrder - true for second order in secondary order types.
     */
    public OrderSubscription(final BaseSubscription.SubscriptionKey key
            , final OrderEditFragment fragment
            , final Record orderRecord
            , final char side
            , final boolean closePosition
            , final boolean closeSide
            , final String comboConidEx
            , final OrderTypeToken initialOrderType
            , final Double initialDominantPrice
            , final String orderOrigin
            , final boolean isOCASecondaryOrder) {
        super(key);
        // The subscription is registered with SubscriptionMgr before m_logic is assigned, so
        // m_logic is still null at this point.
        SubscriptionMgr.setSubscription(this);

        // Built from the fragment given to the constructor; each preBind replaces it through
        // updateOrderEditProvider with one for the fragment being bound.
        final OrderEditProvider orderEditProvider = new OrderEditProvider(fragment);

        final OrderSubscribeHolder holder = new OrderSubscribeHolder(this, this, orderEditProvider);
        // A null fragment only changes the predefined account data, which is then passed as null.
        holder.record(orderRecord)
              .side(side)
              .closePosition(closePosition)
              .closeSide(closeSide)
              .comboConidEx(comboConidEx)
              .initialDominantPrice(initialDominantPrice)
              .initialOrderType(initialOrderType)
              .orderOrigin(orderOrigin)
              .isOCASecondaryOrder(isOCASecondaryOrder)
              .predefinedAccountData(fragment != null ? fragment.predefinedAccountData() : null);

        m_logic = new OrderSubscriptionLogic(holder, orderEditProvider);
        baseLogic(m_logic);
    }

    /**
     * Empty; the IBaseFragment overload below does the binding work.
     */
    public void preBind( final OrderEditActivity activity) {
    }

    public void sameRecord(boolean sameRecord) {
        m_logic.sameRecord(sameRecord);
    }

    /**
     * Unlike the other setters such as sameRecord or childNavigation, a side change is followed
     * straight away by a resubscribe, so the live subscriptions pick up the new side at once.
     */
    public void side(char side) {
        m_logic.side(side);
        m_logic.resubscribe();
    }

    public void childNavigation(boolean childNavigation) {
        m_logic.childNavigation(childNavigation);
    }

    public void initStatusSubscription(final Long orderId, final boolean isEditMode) {
        m_logic.initStatusSubscription( orderId, isEditMode);
    }

    @Override
    public void initSubmitStatusSubscription(final Long orderId, final Long parentOrderId, final boolean isEditMode) {
        m_logic.initSubmitStatusSubscription( orderId, parentOrderId, isEditMode);
    }

    @Override
    public void preBind(final IBaseFragment fragment) {
        // The cast throws ClassCastException for any fragment that is not an OrderEditFragment.
        // The provider is replaced before m_logic.preBind, so the logic binds against the new
        // fragment, and the table is bound last.
        OrderEditFragment orderEditFragment = (OrderEditFragment)fragment;
        updateOrderEditProvider(orderEditFragment);
        m_logic.preBind( orderEditFragment);
        bindTable(orderEditFragment);
    }

    public void updateOrderEditProvider( final OrderEditFragment orderEditFragment) {
        final OrderEditProvider orderEditProvider = new OrderEditProvider(orderEditFragment);
        m_logic.setProvider(orderEditProvider);
    }

    public final void bindTable(final OrderEditFragment fragment) {
        // A fragment with no adapter has no table to bind, so the call is skipped rather than
        // made.
        if (fragment.adapter() != null) {
            fragment.bindTable();
        }
    }

    /**
     * This activity overload unbinds the logic and then the activity fragment's table, but unlike
     * the fragment overload it does not call super.postUnbind.
     */
    public void postUnbind( final OrderEditActivity activity) {
        m_logic.postUnbind( activity);
        unbindTable(activity.fragment());
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        // The base class unbinds first, then the table; the same adapter check as bindTable
        // applies.
        super.postUnbind(fragment);
        unbindTable((OrderEditFragment)fragment);
    }

    public final void unbindTable(final OrderEditFragment fragment) {
        if (fragment.adapter() != null) {
            fragment.unbindTable();
        }
    }

    @Override
    public void onSubscribe() {
        // Accounts are subscribed before the logic, and the recurring investments listener is
        // added last; onUnsubscribe removes the same m_recInvListener instance.
        subscribeForAccounts();

        m_logic.subscribe();

        logger().log(".onSubscribe", true);
        // we need to get all the updates for the recurring investments.
        RecurringInvestmentManager.instance().addRecurringInvestmentsDataListener(m_recInvListener);
    }

    @Override
    public void onUnsubscribe() {
        // Teardown runs logic, child orders, then accounts, and the base class last. Child-order
        // data is stopped here because createOrdersModel tells the helper not to unsubscribe on
        // destroy.
        m_logic.unsubscribe();
        unsubscribeChildOrders();
        unSubscribeForAccounts();

        logger().log(".onUnsubscribe", true);

        RecurringInvestmentManager.instance().removeRecurringInvestmentsDataListener( m_recInvListener);

        super.onUnsubscribe();
    }

    /**
     * Destroys the child orders model, if one was created, before the base cleanup; the field
     * itself keeps its reference.
     */
    public void cleanup( final OrderEditActivity activity) {
        if (m_childOrdersModel != null) {
            m_childOrdersModel.destroy();
        }
        super.cleanup( activity);
    }

    @Override
    public void setOrderDoneState(Long orderId, Long parentOrderId, String ocaGroup) {
        m_logic.setOrderDoneState( orderId, parentOrderId, ocaGroup);
    }

    public PriceCapGetPresetResponse priceCapPreset() {
        return m_logic.priceCapPreset();
    }

    @Override
    public RecordListener snapshotRecordListener() {
        return m_logic.snapshotRecordListener();
    }

    public boolean requestSnapshotMktData() {
        return m_logic.requestSnapshotMktData();
    }

    public void setSnapshotMode() {
        m_logic.setSnapshotMode();
    }

    @Override
    public void snapshotRecordListener( final RecordListener listener) {
        m_logic.snapshotRecordListener( listener);
    }

    @Override
    public Record record() {
        return m_logic.record();
    }

    @Override
    public String localOrderId() {
        return m_logic.localOrderId();
    }

    @Override
    public Account account() {
        return m_logic.account();
    }

    public void requestOrderPreview() {
        // The order data comes from the base class's orderData(), so the preview reflects what the
        // screen holds at the time of the call.
        m_logic.requestOrderPreviewData( orderData());
    }

    public void resetOrderPreviewData() {
        m_logic.resetOrderPreviewData();
    }

    public void subscribeOrderRules(final Record orderRecord, final char side, final OrderRulesType orderRulesType) {
        m_logic.subscribeOrderRules( orderRecord, side, orderRulesType);
    }

    @Override
    public void subscribeSecondaryOrderRules( final OrderRulesType orderRulesType, final JSONObject secondaryOrderParams) {
        m_logic.subscribeSecondaryOrderRules( orderRulesType, secondaryOrderParams);
    }

    @Override
    public void setTransmitConfirmationState(final ConfirmOrderRequest request) {
        // The base class records the confirmation state first, then any open order preview is
        // closed.
        super.setTransmitConfirmationState(request);
        m_logic.closeOrderPreview();
    }

    @Override
    public void setMessageState(String message) {
        super.setMessageState(message);
    }

    @Override
    public void onOrderStatusRequestFailed(final String errorMessage) {
        // The failure is handled on the UI thread. It is applied only when the current fragment is
        // an OrderEditFragment whose activity is still available, and the hourglass is cleared
        // before the fragment shows the error.
        runOnUIThread(()-> {
            IBaseFragment fragment = fragment();
            if (fragment instanceof OrderEditFragment && fragment.getActivityIfSafe() != null) {
                clearHourglassStateIfNeeded();
                ((OrderEditFragment)fragment).onOrderStatusRequestFailed(errorMessage);
            }
        });
    }

    public boolean subscribeChildOrders() {
        // Returns true only when it actually starts a subscription: with a model already
        // subscribed, a second call returns false and does not subscribe twice; with no model it
        // also returns false.
        if (m_childOrdersModel != null && !m_childOrdersModel.isOrdersSubscribed()) {
            m_childOrdersModel.subscribeData();
            return true;
        }
        return false;
    }

    public final void unsubscribeChildOrders() {
        // Mirrors subscribeChildOrders, so calling it with no model or an already-unsubscribed one
        // does nothing.
        if (m_childOrdersModel != null && m_childOrdersModel.isOrdersSubscribed()) {
            m_childOrdersModel.unsubscribeData();
        }
    }

    public void onOrderSubmitted(OrderEditFragment fragment) {
        // If no child orders model exists, this only binds the table.
        subscribeChildOrders();
        bindTable(fragment);
    }

    /**
     * May return null when attaching to working orders is not allowed. parentPermId matters only
     * on the first creation: a later call with another id returns the model already built.
     */
    public ChildOrdersTableModel getOrdersModel(Long parentPermId) {
        createOrdersModel(parentPermId);
        return m_childOrdersModel;
    }

    public final void createOrdersModel(Long parentPermId) {
        // Returns without building when the feature is disabled or a model already exists, which
        // keeps at most one model per subscription.
        if (!Control.instance().allowedFeatures().allowAttachToWorkingOrder() || m_childOrdersModel != null) return;
        // The anonymous subclass only names its logger and uses "oe" as server id prefix. Its
        // helper, cast to OrderChildOrdersLogic, then gets the current account and is told not to
        // unsubscribe on destroy.
        m_childOrdersModel = new ChildOrdersTableModel(parentPermId, new ArrayList<>(MD_FLAGS)) {
            @Override
            public String loggerName() {
                return "OrderSubscription.ChildOrdersTableModel";
            }

            @Override
            public String serverIdPrefix() {
                return "oe";
            }
        };
        ((OrderChildOrdersLogic) m_childOrdersModel.helper()).account(account());
        ((OrderChildOrdersLogic) m_childOrdersModel.helper()).unsubscribeOnDestroy(false);
    }

    @Override
    public void setInTransmitState() {
        m_logic.closeOrderPreview();
        super.setInTransmitState();
    }

    @Override
    public void notifyAccountChanged(Account oldAccount) {
        // After the base class handles the change, the chart price selection subscription, if set,
        // is told about the same old account.
        super.notifyAccountChanged(oldAccount);

        if (m_chartPriceSelectSubscription != null) {
            m_chartPriceSelectSubscription.notifyAccountChanged(oldAccount);
        }
    }

    @Override
    public boolean saveLastSubmittedAccount() {
        // Always true for this subscription, whatever the order.
        return true;
    }

    public void subscribeAccountData() {
        // Position and market value data are resubscribed before buying power and funds on hold
        // are shown.
        m_logic.resubscribePositionAndMarketValueData();
        m_logic.showBuyingPower();
        m_logic.showFundsOnHold();
    }

    public void resubscribeMarketData() {
        m_logic.reSubscribeMarketData();
    }

    public void requestPriceCapPreset() {
        m_logic.requestPriceCapPreset();
    }

    public void savePriceCapPreset(PriceCapData priceCapData) {
        // Saving a preset also fetches order rules with the saved cap, passing true, while
        // obtainOrderRulesWithPriceCap below passes false for the same call.
        m_logic.savePriceCapPreset(priceCapData);
        m_logic.obtainOrderRulesWithPriceCap(priceCapData, true);
    }

    public void obtainOrderRulesWithPriceCap(PriceCapData priceCapData) {
        m_logic.obtainOrderRulesWithPriceCap(priceCapData, false);
    }

    public void setChartPriceSelectSubscription(ChartPriceSelectSubscription chartPriceSelectSubscription) {
        this.m_chartPriceSelectSubscription = chartPriceSelectSubscription;
        // Besides keeping the reference, the chart subscription is added as a delegate, and
        // notifyAccountChanged forwards to it.
        addDelegate(m_chartPriceSelectSubscription);
    }

    public void initTelemetryDataHolder(SecType secType, boolean isOrderEdit, boolean isSnapShot) {
        m_logic.initTelemetryDataHolder(secType, isOrderEdit, isSnapShot);
    }

    public void onLimitChanged(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        m_logic.onLimitChanged(touchedBy);
    }

    public void onSizeChanged(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        m_logic.onSizeChanged(touchedBy);
    }

    public void setMode(boolean demo) {
        m_logic.setMode(demo);
    }

    @Override
    public void requestOrderPreviewForOCAValidation(CreateOrderRequest createOrderRequest) {
        m_logic.requestOrderPreviewForOCAValidation(createOrderRequest);
    }

    public boolean isOcaValidationPreviewRequestInProcess() {
        return m_logic.isOcaValidationPreviewRequestInProcess();
    }


    public ChartPriceSelectSubscription chartPriceSelectSubscription() {
        return m_chartPriceSelectSubscription;
    }

    public String buyingPowerAvailableFunds() {
        return m_logic.buyingPowerAvailableFunds();
    }

    public ChildOrdersTableModel childOrdersModel() {
        return m_childOrdersModel;
    }

    /**
     * The order's warnings, as the order status subscription hands them on (IOrderSubscription's
     * form of BaseOrderSubscription's method).
     */
    @Override
    @SuppressWarnings("unchecked")
    public void submitWarningsState(final java.util.Map warnings, final Long orderId, final Long parentOrderId, final String ocaGroupId,
                                    final String orderStatus) {
        super.submitWarningsState(warnings, orderId, parentOrderId, ocaGroupId, orderStatus);
    }
}
