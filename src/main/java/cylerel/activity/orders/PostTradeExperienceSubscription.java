/*
 * Drives the post-trade screen for one placed order. It keeps a live-orders table model filtered
 * to that order and its child orders, market data subscriptions for the contract's ultimate
 * underlying and its combo legs, and an optional chart child subscription. When an OCA group id
 * arrives in the extras, it also runs an order-list subscription whose results become summary
 * items published through LiveData. The constructor reads the extras and builds the listeners,
 * onSubscribe and onUnsubscribe start and stop each feed in matching pairs, and preBind/postUnbind
 * attach and detach the fragment. Record and order callbacks are posted to the UI thread and reach
 * PostTradeExperienceFragment only while it still has an activity.
 */
package cylerel.activity.orders;

import amc.datamodel.orders.ContractLiveOrdersLogic;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.Control;
import control.IRecordListener;
import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.orders.posttrade.OrderSummaryData;
import cylerel.activity.orders.posttrade.OrderSummaryItem;
import cylerel.activity.orders.posttrade.PostTradeOcaGroupData;
import cylerel.app.R;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ChartSubscription;
import cylerel.shared.activity.base.ChildSubscription;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.activity.orders.BasePostTradeExperienceSubscription;
import cylerel.shared.activity.orders.IBaseEditProvider;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.chart.ChartUtils;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kotlin.Pair;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import orders.AbstractOrderData;
import orders.OrderRulesResponse;
import orders.OrdersStatusFilter;
import orders.orderlist.OrderListManager;
import orders.orderlist.OrderListRequestParams;
import orders.orderlist.OrderRecord;

import utils.ICriteria;

/**
 * Also receives OrderListManager callbacks, which are used only for the OCA group list that
 * onSubscribe starts when the OCA UI is shown.
 */
public class PostTradeExperienceSubscription extends BasePostTradeExperienceSubscription implements OrderListManager.IOrderListManagerListener {

    /**
     * Market data fields requested for the main contract record, returned from flags().
     */
    public static final FlagsHolder RECORD_FLAGS = new FlagsHolder(MktDataField.SYMBOL, MktDataField.LISTING_EXCHANGE,
            MktDataField.ALLOW_IN_CONDITIONAL_ORDERS, MktDataField.LAST_PRICE, MktDataField.CHANGE_PERCENT, MktDataField.SEC_TYPE,
            MktDataField.PRICE_RENDIRING_HINT, MktDataField.WIDE_PRICE_ATTRIBUTES, MktDataField.EXIT_STRATEGY_TOOL_AVAILABILITY, MktDataField.ESTIMATED_PRICE_RANGE_AVAILABILITY,
            MktDataField.MID_PRICE, MktDataField.MARK_PRICE, MktDataField.IS_EVENT_TRADING, MktDataField.DIRECTED_EXCHANGE, MktDataField.US_OVERNIGHT_TRADING,
            MktDataField.UNDERLYING_CONID, MktDataField.ULTIMATE_UNDERLYING_CONID);

    /**
     * Field set handed to the live-orders table model as a list when it is built in the
     * constructor.
     */
    public static final FlagsHolder ORDERS_MD_FLAGS = new FlagsHolder(
            MktDataField.SYMBOL, MktDataField.LISTING_EXCHANGE,
            MktDataField.LAST_PRICE, MktDataField.CHANGE_PERCENT, MktDataField.SEC_TYPE, MktDataField.PRICE_RENDIRING_HINT, MktDataField.WIDE_PRICE_ATTRIBUTES, MktDataField.IS_EVENT_TRADING
    );

    /**
     * Fields the underlying record listener asks for; these updates go to
     * updateFromUnderlyingRecord.
     */
    public static final FlagsHolder UNDERLYING_RECORD_FLAGS = new FlagsHolder(
            MktDataField.SYMBOL, MktDataField.LISTING_EXCHANGE, MktDataField.SEC_TYPE, MktDataField.COMBO_CAPABILITIES
    );

    /**
     * Legs only need their security type, which is forwarded to updateFromLegRecord.
     */
    public static final FlagsHolder LEGS_RECORD_FLAGS = new FlagsHolder(MktDataField.SEC_TYPE);

    /**
     * Installed on the table model's ContractLiveOrdersLogic, so only messages it accepts reach
     * the orders model.
     */
    public final ICriteria m_ordersFilter;
    /**
     * Starts false and is handed out as the same instance by tradePushAdvShown(), so every caller
     * sees one shared flag.
     */
    public final AtomicBoolean m_tradePushAdvShown;

    final public ContractLiveOrdersTableModel m_model;
    final public String m_ocaGroupId;
    final public String m_orderAccountId;
    final public SecType m_secType;
    /**
     * Holds a PostTradeOcaGroupData that is never null, because the constructor seeds it and
     * onOrderDataChanged only replaces it with new instances. Its display flag is true exactly
     * when an OCA group id was passed in the extras.
     */
    final public MutableLiveData m_postTradeOcaGroupData;
    /**
     * One-shot event: the dispatch runnable sets it and hasScrollDownForDetailsEventReceived
     * clears it.
     */
    public MutableLiveData m_scrollDownForDetailsEvent;
    public boolean m_showMoreDetailsToggled;
    /**
     * Null while no underlying is held; subscribeUnderLyingIfNeeded uses this to skip a second
     * subscription.
     */
    public Record m_underlyingRecord;
    public AlertsUtility.UpdateMtaState m_updateMtaAlertState;
    /**
     * The bound fragment, set in preBind and cleared in postUnbind and onUnsubscribe; null means
     * no UI to update.
     */
    public IBaseEditProvider m_baseEditProvider;
    public boolean m_scrollDownForDetailsEventReceived = false;
    /**
     * Subscribed and unsubscribed only when the OCA UI is displayed, with this subscription as its
     * listener.
     */
    public final OrderListManager m_orderListManager;
    /**
     * Keyed by order id; LinkedHashMap keeps the sorted insertion order from a full rebuild, and
     * replacing an existing key keeps its position.
     */
    public final Map m_orderIdToOrderSummaryItemMap;
    /**
     * Holds only orders whose description is non-null, so its values can be fewer than the summary
     * items.
     */
    public final Map m_orderIdToOrderDescriptionMap;
    public final IRecordListener m_underlyingRecordListener;
    public final IRecordListener m_legsRecordListener;
    /**
     * Posted with a delay by showMoreDetailsToggled; it is removed and re-posted on each toggle.
     */
    public Runnable m_scrollDownEvenDispatchRunnable;

    public PostTradeExperienceSubscription(BaseSubscription.SubscriptionKey key, Bundle extras) {
        super(key, extras);
        // Emits the event only when the stored preference is on, no event is pending and none has
        // been acknowledged, so it fires at most once during this subscription's life.
        m_scrollDownEvenDispatchRunnable = () -> {
            if (Config.INSTANCE.postTradeShowMoreDetails() && m_scrollDownForDetailsEvent.getValue() == null && !m_scrollDownForDetailsEventReceived) {
                m_scrollDownForDetailsEvent.setValue(new ScrollDownForDetailsEvent());
            }
        };
        m_orderListManager = new OrderListManager("post_trade", this);
        m_orderIdToOrderSummaryItemMap = new LinkedHashMap();
        m_orderIdToOrderDescriptionMap = new LinkedHashMap();
        m_underlyingRecordListener = new IRecordListener() {
            @Override
            public void onRecordChanged(final Record record, final MktDataChangesSet mktDataChangesSet) {
                // Record updates are moved to the UI thread, and the fragment check drops them
                // once the screen is gone or is another fragment type.
                runOnUIThread(() -> {
                    IBaseFragment fragment = fragment();
                    if (!(fragment instanceof PostTradeExperienceFragment) || fragment.getActivityIfSafe() == null) {
                        return;
                    }

                    ((PostTradeExperienceFragment) fragment).updateFromUnderlyingRecord(record, mktDataChangesSet);
                });
            }

            @Override
            public FlagsHolder flags() {
                return PostTradeExperienceSubscription.UNDERLYING_RECORD_FLAGS;
            }
        };
        m_legsRecordListener = new IRecordListener() {
            @Override
            public void onRecordChanged(final Record record, final MktDataChangesSet mktDataChangesSet) {
                runOnUIThread(() -> {
                    IBaseFragment fragment = fragment();
                    if (!(fragment instanceof PostTradeExperienceFragment) || fragment.getActivityIfSafe() == null) {
                        return;
                    }

                    ((PostTradeExperienceFragment) fragment).updateFromLegRecord(record, mktDataChangesSet);
                });
            }

            @Override
            public FlagsHolder flags() {
                return PostTradeExperienceSubscription.LEGS_RECORD_FLAGS;
            }
        };
        // Accepts the current order and its child orders
        m_ordersFilter = new ICriteria() {
            // Remembers child order id -> parent order id, for messages that later come without a parent order id
            Map m_parentOrderIdMap = new Hashtable();

            @Override
            public boolean accept(Object o) {
                // Example with m_orderId 100: ORDER_ID 100 is accepted at once. ORDER_ID 101 with
                // PARENT_ORDER_ID "100" is stored as 101 -> "100" and accepted. A later 101
                // message with no parent id is accepted through the map. ORDER_ID 102 with parent
                // "55" is rejected and not stored.
                BaseMessage msg = (BaseMessage) o;
                Long orderId = FixTags.ORDER_ID.get(msg);
                if (BaseUtils.equals(orderId, m_orderId)) {
                    return true;
                }
                String localId = Long.toString(m_orderId);
                String id = FixTags.PARENT_ORDER_ID.get(msg);
                String key = null;
                if (orderId != null) {
                    key = Long.toString(orderId);
                }
                // With no parent id in the message, the remembered parent, if any, decides the
                // result.
                if (id == null) {
                    id = key == null ? null : (String) m_parentOrderIdMap.get(key);
                } else if (key != null && BaseUtils.equals(id, localId)) {
                    m_parentOrderIdMap.put(key, id);
                }
                return BaseUtils.equals(id, localId);
            }
        };
        m_tradePushAdvShown = new AtomicBoolean(false);

        m_model = new ContractLiveOrdersTableModel(conidEx(), new ArrayList(ORDERS_MD_FLAGS.flags())) {
            @Override
            public long ordersFlags() {
                // Adds a fixed set of bits to the base order flags, so the model's order requests
                // carry more than the default flags.
                return super.ordersFlags() | 0x1800000L;
            }

            @Override
            public String noDataString() {
                return L.getString(R.string.NO_ORDERS);
            }

            @Override
            public String loggerName() {
                return "PostTradeExperienceSubscription.ContractLiveOrdersTableModel";
            }

            @Override
            public String serverIdPrefix() {
                return "pt";
            }
        };
        // The model's helper is cast to ContractLiveOrdersLogic to install the filter, to request
        // orders of all statuses and to unsubscribe when it is destroyed.
        ContractLiveOrdersLogic logic = (ContractLiveOrdersLogic) m_model.helper();
        logic.setFilter(m_ordersFilter);

        logic.ordersStatusFilter(OrdersStatusFilter.ALL);
        logic.unsubscribeOnDestroy(true);

        // The contract extras are mandatory. The security type comes from the parcelable, or from
        // the underlying secType extra when the parcelable's value is empty, and a missing
        // parcelable throws.
        ContractSelectedParcelable contractSelectedParcelable = extras.getParcelable("cylerel.contractdetails.data");
        if (contractSelectedParcelable != null) {
            String strType = contractSelectedParcelable.getSecType();
            m_secType = SecType.get(BaseUtils.isNull(strType) ? extras.getString("cylerel.activity.underlying.secType") : strType);
        } else {
            throw new IllegalArgumentException("CONTRACT_DETAILS_EXTRAS is mandatory but was not found");
        }

        this.m_ocaGroupId = extras.getString("cylerel.act.order.oca_group_id");
        this.m_orderAccountId = extras.getString("cylerel.act.order.account");
        // Starts with empty lists; onOrderDataChanged fills them once order data arrives.
        this.m_postTradeOcaGroupData = new MutableLiveData(
                new PostTradeOcaGroupData(m_ocaGroupId != null, Collections.emptyList(), Collections.emptyList()));
        this.m_scrollDownForDetailsEvent = new MutableLiveData(null);
        // The OCA screen always starts collapsed; otherwise the saved preference decides.
        this.m_showMoreDetailsToggled = !currentPostTradeOcaGroupData().getDisplayOcaUI() && Config.INSTANCE.postTradeShowMoreDetails();

        // The chart receives the orders model only when allowChart holds, which is never the case
        // in OCA mode.
        ChartSubscription charts = chartSubscription();
        if (allowChart() && charts != null) {
            charts.setOrdersModel(m_model);
        }
        // The underlying is subscribed here and again in onSubscribe, and released in onUnsubscribe.
        subscribeUnderLyingIfNeeded(record());
    }

    @Override
    public FlagsHolder flags() {
        return RECORD_FLAGS;
    }

    @Override
    public String loggerName() {
        return "PostTradeExperienceSubscription";
    }

    @Override
    public AbstractOrderData getOrderData() {
        // Built from the order status holder using the current order rules.
        return orderStatusHolder().getOrderData(orderRules());
    }

    public PostTradeExperienceChartSubscription chartSubscription() {
        // The child is created by createChildSubscription, so the cast holds; it can still be
        // null, which callers check.
        return (PostTradeExperienceChartSubscription) super.childSubscription();
    }

    public SecType secType() {
        return m_secType;
    }

    public boolean showMoreDetailsToggled() {
        return m_showMoreDetailsToggled;
    }

    /**
     * The preference is saved only outside OCA mode, so toggling on the OCA screen leaves it
     * unchanged. The remove-then-post pair debounces: toggles at 0 ms and 300 ms give one dispatch
     * at 900 ms. The runnable still checks the saved preference, so in OCA mode it follows the
     * stored value.
     */
    public void showMoreDetailsToggled(boolean toggled) {
        if (!currentPostTradeOcaGroupData().getDisplayOcaUI()) {
            Config.INSTANCE.postTradeShowMoreDetails(toggled);
        }
        m_showMoreDetailsToggled = toggled;
        BaseTwsPlatform.removeCallbacks(m_scrollDownEvenDispatchRunnable);
        BaseTwsPlatform.invokeInUIThread(m_scrollDownEvenDispatchRunnable, 600);
    }

    public AtomicBoolean tradePushAdvShown() {
        return m_tradePushAdvShown;
    }

    public PostTradeOcaGroupData currentPostTradeOcaGroupData() {
        // requireNonNull relies on the LiveData value that was seeded in the constructor.
        return (PostTradeOcaGroupData) Objects.requireNonNull(m_postTradeOcaGroupData.getValue());
    }

    public Record underlyingRecord() {
        return m_underlyingRecord;
    }

    /**
     * Creates the alert state once, on the first call, and restarts its action on every call.
     */
    public void setupMtaTradeAlert() {
        if (m_updateMtaAlertState == null) {
            m_updateMtaAlertState = new AlertsUtility.UpdateMtaState(this);
        }
        m_updateMtaAlertState.startAction();
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        super.preBind(fragment);
        m_baseEditProvider = (IBaseEditProvider) fragment();
        orderStatusHolder().restore(m_baseEditProvider);
        PostTradeExperienceChartSubscription charts = chartSubscription();
        if (charts != null) {
            charts.bind(fragment);
        } else {
            logger().err(".preBind" + " can't bind fragment into chart subscription. Subscription was not found");
        }
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        PostTradeExperienceChartSubscription charts = chartSubscription();
        if (charts != null) {
            charts.unbind(fragment);
        } else {
            logger().err(".postUnbind" + " can't unbind fragment into chart subscription. Subscription was not found");
        }
        m_baseEditProvider = null;
        super.postUnbind(fragment);
    }

    @Override
    public PostTradeExperienceChartSubscription createChildSubscription() {
        return new PostTradeExperienceChartSubscription(this);
    }

    @Override
    public void updateOrdersOnResponse(OrderRulesResponse response) {
        if (m_baseEditProvider != null) {
            m_baseEditProvider.updateMainOrderFromOrderData();
        }
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        subscribeOrders();
        subscribeLegsIfNeeded();
        subscribeUnderLyingIfNeeded(record());
        if (allowChart()) {
            ChildSubscription charts = chartSubscription();
            if (charts != null) {
                Record record = this.record();
                charts.subscribe(conidEx(), record);
            }
        }
        PostTradeOcaGroupData ocaGroupData = (PostTradeOcaGroupData) Objects.requireNonNull(m_postTradeOcaGroupData.getValue());
        if (ocaGroupData.getDisplayOcaUI()) {
            m_orderListManager.subscribe(OrderListRequestParams.createForPostOrderScreen(
                    Objects.requireNonNull(m_ocaGroupId),
                    m_orderAccountId));
        }
    }

    @Override
    public void onUnsubscribe() {
        m_baseEditProvider = null;
        ChildSubscription charts = chartSubscription();
        if (charts != null) {
            charts.unsubscribe(conidEx(), true);
        }
        unsubscribeOrders();
        unsubscribeLegsIfNeeded();
        unsubscribeUnderlyingIfNeeded();
        super.onUnsubscribe();
        PostTradeOcaGroupData ocaGroupData = (PostTradeOcaGroupData) Objects.requireNonNull(m_postTradeOcaGroupData.getValue());
        if (ocaGroupData.getDisplayOcaUI()) {
            m_orderListManager.unsubscribe();
        }
    }

    /**
     * The guard keeps repeated onSubscribe calls from subscribing the model twice;
     * unsubscribeOrders guards the same way.
     */
    private void subscribeOrders() {
        if (!m_model.isOrdersSubscribed()) {
            m_model.subscribeData();
        }
    }

    private void unsubscribeOrders() {
        if (m_model.isOrdersSubscribed()) {
            m_model.unsubscribeData();
        }
    }

    /**
     * Needs integrated-chart support for the main record and no OCA UI; since the display flag
     * never changes, the answer can only change with the record.
     */
    public boolean allowChart() {
        return (ChartUtils.supportsIntegratedChart(this.record()) && !((PostTradeOcaGroupData) Objects.requireNonNull(m_postTradeOcaGroupData.getValue())).getDisplayOcaUI());
    }

    /**
     * Safe to call from both the constructor and onSubscribe, because it returns early once
     * m_underlyingRecord is set or when the record has no ultimate underlying conid. Market data
     * is requested only when subscribe returns true.
     */
    public void subscribeUnderLyingIfNeeded(final Record r) {
        final String underlyingConid = r.ultimateUnderlyingConid();
        if (m_underlyingRecord == null && BaseUtils.isNotNull(underlyingConid)) {
            m_underlyingRecord = (Control.instance().getRecord(underlyingConid));
            if (m_underlyingRecord.subscribe(m_underlyingRecordListener, true)) {
                Control.instance().requestAdditiveMktData(m_underlyingRecord);
            }
        }
    }

    /**
     * Clears the reference even when unsubscribe returns false, so a later subscribe fetches the
     * record again.
     */
    public final void unsubscribeUnderlyingIfNeeded() {
        if (m_underlyingRecord != null && m_underlyingRecord.unsubscribe(m_underlyingRecordListener, true)) {
            Control.instance().requestAdditiveMktData(m_underlyingRecord);
        }
        m_underlyingRecord = null;
    }

    /**
     * The filter subscribes each leg as a side effect and keeps only those whose subscribe
     * returned true. Market data for them is then requested in one batch, so legs already
     * subscribed are not requested again.
     */
    public final void subscribeLegsIfNeeded() {
        List<Record> records = record().getLegsList();
        if (!records.isEmpty()) {
            List<Record> subscribeRecords = records.stream().
                    filter(r -> r.subscribe(m_legsRecordListener, true)).
                    collect(Collectors.toList());
            if (!subscribeRecords.isEmpty()) {
                Control.instance().requestAdditiveMktData(subscribeRecords);
            }
        }
    }

    /**
     * Same pattern in reverse: each leg is unsubscribed, and one market data request covers the
     * legs whose unsubscribe returned true.
     */
    public final void unsubscribeLegsIfNeeded() {
        List<Record> records = record().getLegsList();
        if (!records.isEmpty()) {
            List<Record> unsubscribeRecords = records.stream().
                    filter(r -> r.unsubscribe(m_legsRecordListener, true)).
                    collect(Collectors.toList());
            if (!unsubscribeRecords.isEmpty()) {
                Control.instance().requestAdditiveMktData(unsubscribeRecords);
            }
        }
    }

    @Override
    public void onOrderRequestFailure(String message) {
        logger().err(message);
    }

    @Override
    public void onOrderDataChanged(Map<Long, OrderRecord> orderRecords, Long orderId, List<Integer> newOrderIds) {
        BaseTwsPlatform.invokeInUIThread(() -> {
            if (orderId != null && orderRecords.size() == m_orderIdToOrderSummaryItemMap.size()) {
                // This path needs the id to be in both the records and the item map, or
                // requireNonNull throws.
                OrderRecord orderData = Objects.requireNonNull(orderRecords.get(orderId));
                OrderSummaryItem orderSummaryItem = (OrderSummaryItem) Objects.requireNonNull(m_orderIdToOrderSummaryItemMap.get(orderId));
                List<Pair<String, String>> pairs = new ArrayList<>();
                // Only rows whose value is non-null become label/value pairs, so orders show
                // different row counts.
                for (OrderSummaryData row : OrderSummaryData.values()) {
                    String value = row.getValueFromOrderRecord(orderData);
                    if (BaseUtils.isNotNull(value)) {
                        pairs.add(new Pair<>(row.getLabel(), value));
                    }
                }
                String orderDescription = orderData.getOrderDescriptionWithContractAndExchange();
                // Keeps the existing item's id and its position in the LinkedHashMap, so the list
                // order is unchanged.
                m_orderIdToOrderSummaryItemMap.put(orderId, new OrderSummaryItem(
                        orderSummaryItem.getId(),
                        orderDescription == null ? "" : orderDescription,
                        BaseUIUtil.getDirectedExchangeForDetailedWarning(orderData.getDirectedExchange(), Boolean.TRUE.equals(orderData.isUSOvernightTrading())),
                        pairs)
                );
                if (orderData.getOrderDescriptionWithContractAndExchange() != null) {
                    m_orderIdToOrderDescriptionMap.put(orderId, orderData.getOrderDescriptionWithContractAndExchange());
                }
            } else {
                // The full rebuild clears both maps first, so orders that disappeared from the
                // records are dropped.
                m_orderIdToOrderSummaryItemMap.clear();
                m_orderIdToOrderDescriptionMap.clear();
                orderRecords.entrySet()
                        .stream()
                        // the current order goes first, the others follow by ascending order id
                        .sorted((entry1, entry2) -> {
                            // Example with m_orderId 50 and records 70, 12 and 50: 50 sorts before
                            // every other id, and then 12 comes before 70, giving 50, 12, 70.
                            long id1 = entry1.getValue().getOrderId();
                            long id2 = entry2.getValue().getOrderId();
                            if (id1 == m_orderId || (id2 != m_orderId && id1 < id2)) {
                                return -1;
                            }
                            if (id2 == m_orderId || (id1 != m_orderId && id2 < id1)) {
                                return 1;
                            }
                            return 0;
                        })
                        .forEach(entry -> {
                            // The record's map key becomes the item id, stored as a string.
                            long currentOrderId = entry.getKey();
                            OrderRecord orderData = entry.getValue();
                            List<Pair<String, String>> pairs = new ArrayList<>();
                            for (OrderSummaryData row : OrderSummaryData.getEntries()) {
                                String value = row.getValueFromOrderRecord(orderData);
                                if (BaseUtils.isNotNull(value)) {
                                    pairs.add(new Pair<>(row.getLabel(), value));
                                }
                            }
                            String orderDescription = orderData.getOrderDescriptionWithContractAndExchange();
                            m_orderIdToOrderSummaryItemMap.put(currentOrderId, new OrderSummaryItem(
                                    String.valueOf(currentOrderId),
                                    orderDescription == null ? "" : orderDescription,
                                    BaseUIUtil.getDirectedExchangeForDetailedWarning(orderData.getDirectedExchange(), Boolean.TRUE.equals(orderData.isUSOvernightTrading())),
                                    pairs)
                            );
                            if (orderData.getOrderDescriptionWithContractAndExchange() != null) {
                                m_orderIdToOrderDescriptionMap.put(currentOrderId, orderData.getOrderDescriptionWithContractAndExchange());
                            }
                        });
            }
            // New list copies are published, so later changes to the maps do not alter a value
            // observers already hold. The display flag is carried over unchanged.
            PostTradeOcaGroupData postTradeOcaGroupData = ((PostTradeOcaGroupData) Objects.requireNonNull(m_postTradeOcaGroupData.getValue()));
            m_postTradeOcaGroupData.setValue(new PostTradeOcaGroupData(
                            postTradeOcaGroupData.getDisplayOcaUI(),
                            new ArrayList<>(m_orderIdToOrderSummaryItemMap.values()),
                            new ArrayList<>(m_orderIdToOrderDescriptionMap.values())
                    )
            );
        });
    }

    @Override
    public void onOrderStatusRequestFailed(String message) {
        // The hourglass state is cleared only when the fragment is still live, right before the
        // failure is forwarded.
        runOnUIThread(() -> {
            IBaseFragment fragment = fragment();
            if (!(fragment instanceof PostTradeExperienceFragment) || fragment.getActivityIfSafe() == null) {
                return;
            }
            clearHourglassStateIfNeeded();
            ((PostTradeExperienceFragment) fragment).onOrderStatusRequestFailed(message);
        });
    }

    /**
     * The observer is bound to the owner's lifecycle, so it stops receiving data when that owner
     * is destroyed.
     */
    public void addPostTradeOcaGroupDataObserver(LifecycleOwner lifecycleOwner, Observer<PostTradeOcaGroupData> observer) {
        m_postTradeOcaGroupData.observe(lifecycleOwner, observer);
    }

    public void addScrollDownForDetailsEventObserver(LifecycleOwner lifecycleOwner, Observer<ScrollDownForDetailsEvent> observer) {
        m_scrollDownForDetailsEvent.observe(lifecycleOwner, observer);
    }

    /**
     * Called by the consumer after handling the event: the value is cleared and the flag blocks
     * the runnable from ever emitting again.
     */
    public void hasScrollDownForDetailsEventReceived() {
        m_scrollDownForDetailsEvent.setValue(null);
        m_scrollDownForDetailsEventReceived = true;
    }

    /**
     * Marker object with no data; a non-null value in the LiveData means a scroll is pending.
     */
    public static class ScrollDownForDetailsEvent {
    }
}
