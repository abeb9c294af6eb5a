package cylerel.shared.activity.orders;

import android.app.Activity;

import com.connection.util.BaseUtils;

import control.Control;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.activity.base.StatefullSubscription;

import java.util.Collection;

import messages.BaseMessage;
import messages.InvalidDataException;
import messages.tags.FixTags;

import orders.AbstractOrderData;
import orders.CreateOrderRequest;
import orders.IOrderRulesProcessor;
import orders.OrderFailResponse;
import orders.OrderRulesCommand;
import orders.OrderRulesMessage;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.preview.IOrderPreviewDataProcessor;
import orders.preview.OrderPreviewCommand;
import orders.preview.OrderPreviewCostsFlagsHolder;
import orders.preview.OrderPreviewMessage;

import org.json.JSONObject;

import utils.S;

/**
 * The server side of an order ticket: it asks the server for the contract's order rules (and again
 * for secondary rules as the order changes), follows the status of the order once it has an id,
 * asks for the what-if preview of the order and sends it. Subclasses take the answers through the
 * onProcess... callbacks.
 */
public abstract class BaseOrderSubscriptionLogic {
    public final OrderSubscribeHolder m_orderSubscribeHolder;
    private Record m_record;
    private char m_side;
    private IBaseOrderEditProvider m_baseProvider;
    private volatile OrderRulesResponse m_orderRules;
    private OrderStatusSubscriptionHolder m_statusSubscription;
    private Long m_orderId;
    private Collection m_ibalgoList;
    private final OrderPreviewCostsFlagsHolder m_costsReportStats = new OrderPreviewCostsFlagsHolder();
    private String m_rulesRequestId;
    private String m_previewRequestId;
    private StatefullSubscription.HourglassState m_hourglassState;

    public BaseOrderSubscriptionLogic(OrderSubscribeHolder holder) {
        m_orderSubscribeHolder = holder;
        m_record = holder.record();
        m_side = holder.side();
        m_baseProvider = holder.provider();
    }

    public static Control control() {
        return Control.instance();
    }

    public Record record() {
        return m_record;
    }

    public char side() {
        return m_side;
    }

    public void side(char side) {
        m_side = side;
    }

    public OrderRulesResponse orderRules() {
        return m_orderRules;
    }

    public boolean isClosePosition() {
        return m_orderSubscribeHolder.closePosition();
    }

    public boolean isCloseSide() {
        return m_orderSubscribeHolder.closeSide();
    }

    public String orderOrigin() {
        return m_orderSubscribeHolder.orderOrigin();
    }

    public Double initialDominantPrice() {
        return m_orderSubscribeHolder.initialDominantPrice();
    }

    public IBaseOrderEditProvider baseProvider() {
        return m_baseProvider;
    }

    public void baseProvider(IBaseOrderEditProvider provider) {
        m_baseProvider = provider;
    }

    public BaseOrderSubscription subscription() {
        return m_orderSubscribeHolder.orderEditSubscription();
    }

    public OrderStatusSubscriptionHolder statusSubscription() {
        return m_statusSubscription;
    }

    public Long orderId() {
        return m_orderId;
    }

    public String localOrderId() {
        return m_baseProvider != null ? m_baseProvider.localOrderId() : null;
    }

    public Collection ibalgoList() {
        return m_ibalgoList;
    }

    public OrderPreviewCostsFlagsHolder costsReportStats() {
        return m_costsReportStats;
    }

    /**
     * Follows the status of the order with this id (an order being modified, or one just sent);
     * no id, no status.
     * @param subscribe whether the status is asked of the server now
     */
    public void initStatusSubscription(Long orderId, boolean subscribe) {
        if (orderId == null || orderId == 0) {
            return;
        }
        if (m_statusSubscription != null) {
            if (BaseUtils.equals(m_orderId, orderId)) {
                return;
            }
            m_statusSubscription.unsubscribe();
        }
        m_orderId = orderId;
        m_statusSubscription = new OrderStatusSubscriptionHolder(m_orderSubscribeHolder.orderSubscription(), orderId);
        if (m_baseProvider != null) {
            m_statusSubscription.restore(m_baseProvider);
        }
        onInitStatusSubscription();
        if (subscribe) {
            m_statusSubscription.subscribe(false);
        }
    }

    public void subscribeOrderRules(Record record, char side, OrderRulesType rulesType) {
        subscribeOrderRules(record, side, rulesType, null, null);
    }

    /**
     * Asks for the order rules of the contract and side; the rules of another kind than the
     * initial one (a changed order type, price cap...) go with the order's fields in params.
     * @param orderId the order the rules are for, or null for a new order
     */
    public void subscribeOrderRules(Record record, char side, OrderRulesType rulesType, JSONObject params, Long orderId) {
        final BaseMessage request = OrderRulesMessage.createRequest(record.conidExch(), side);
        if (params != null) {
            request.add(FixTags.ORDER_JSON_PAYLOAD.mkTag(params.toString()));
        }
        if (orderId != null) {
            request.add(FixTags.ORDER_ID.mkTag(orderId));
        }
        if (m_rulesRequestId != null) {
            control().removeCommand(m_rulesRequestId);
        }
        m_rulesRequestId = control().sendMessage(request, new OrderRulesCommand(new IOrderRulesProcessor() {
            @Override
            public void onOrderRules(OrderRulesResponse response) {
                m_rulesRequestId = null;
                response.type(rulesType);
                if (m_orderRules == null || !OrderRulesType.secondary(rulesType)) {
                    m_orderRules = response;
                }
                onProcessOrderRulesResponse(response);
                subscription().tryToRunInUI(() -> onProcessOrderRules(response, side));
            }

            @Override
            public void fail(String error) {
                m_rulesRequestId = null;
                S.err("Order rules request failed: " + error);
                onProcessOrderRulesFail();
            }
        }));
    }

    public void subscribeSecondaryOrderRules(OrderRulesType rulesType, JSONObject params) {
        subscribeOrderRules(record(), side(), rulesType, params, orderId());
    }

    /**
     * Asks for the what-if preview of the order as the screen has it; the provider gets the answer
     * (an empty one when the order can't be built or sent).
     */
    public void requestOrderPreviewData(AbstractOrderData orderData) {
        final IBaseOrderEditProvider provider = m_baseProvider;
        if (provider == null) {
            return;
        }
        final CreateOrderRequest request;
        try {
            request = provider.createOrderRequest(false, false);
        } catch (InvalidDataException e) {
            S.err("Order preview: " + e.getMessage());
            provider.onOrderPreviewData(new OrderPreviewMessage.OrderPreviewMessageResponse());
            return;
        }
        final OrderPreviewMessage message = new OrderPreviewMessage();
        request.toMessage(message);
        resetOrderPreviewData();
        m_previewRequestId = control().sendMessage(message, new OrderPreviewCommand(new IOrderPreviewDataProcessor() {
            @Override
            public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse data) {
                m_previewRequestId = null;
                m_costsReportStats.onView();
                subscription().tryToRunInUI(() -> provider.onOrderPreviewData(data));
            }

            @Override
            public void fail(String reason, OrderFailResponse failResponse) {
                m_previewRequestId = null;
                m_costsReportStats.onViewFailed();
                subscription().setCqeMessageState(reason, failResponse);
            }

            @Override
            public void failOnTimeout(String reason) {
                fail(reason, null);
            }
        }));
        if (m_previewRequestId == null) {
            provider.onOrderPreviewData(new OrderPreviewMessage.OrderPreviewMessageResponse());
        }
    }

    /** Drops the preview asked for and not answered yet. */
    public void resetOrderPreviewData() {
        if (m_previewRequestId != null) {
            control().removeCommand(m_previewRequestId);
            m_previewRequestId = null;
        }
    }

    public void closeOrderPreview() {
        resetOrderPreviewData();
    }

    /** Sends the order; the submit processor takes the server's answers. */
    public void transmitOrderOrPostponeWithCostsReport(CreateOrderRequest request, OrderSubmitProcessor processor) {
        subscription().setInTransmitState();
        // without a connection the processor is told at once, and shows it
        subscription().addOrderSubmitMsgId(control().submitOrder(request, processor));
    }

    /** The order was taken: the screen is told with the order's id. */
    public void setOrderDoneState(Long orderId, Long parentOrderId, String ocaGroup) {
        subscription().clearTransmitState();
        subscription().tryToRunInUI(() -> {
            final Activity activity = subscription().activity();
            if (m_baseProvider != null && activity != null) {
                m_baseProvider.onOrderSubmitted(activity, orderId != null ? orderId : parentOrderId, ocaGroup);
            }
        });
    }

    public void setHourglassState() {
        if (m_hourglassState == null) {
            m_hourglassState = subscription().new HourglassState(true);
        }
        m_hourglassState.startAction();
    }

    public void clearHourglassStateIfNeeded() {
        if (m_hourglassState != null) {
            subscription().clearStateSync(m_hourglassState);
        }
    }

    /** The IB algo parameters of the strategy, for the algo rows. */
    public void requestAlgoParameters(Record record, String strategy) {
        S.log("requestAlgoParameters: no algo parameters for " + strategy + " on " + record.conidExch());
    }

    public void preBind(IBaseFragment fragment) {
        if (m_statusSubscription != null && m_baseProvider != null) {
            m_statusSubscription.restore(m_baseProvider);
        }
    }

    public void postUnbind(Activity activity) {
        if (m_statusSubscription != null) {
            m_statusSubscription.store();
        }
    }

    public void unsubscribe() {
        if (m_rulesRequestId != null) {
            control().removeCommand(m_rulesRequestId);
            m_rulesRequestId = null;
        }
        resetOrderPreviewData();
        if (m_statusSubscription != null) {
            m_statusSubscription.unsubscribe();
        }
    }

    public void onProcessOrderRules(OrderRulesResponse response, char side) {
    }

    public void onProcessIbalgoConfig() {
    }

    public void onProcessIbalgoParameters() {
    }

    public void onProcessOrderRulesResponse(OrderRulesResponse response) {
    }

    public void onProcessOrderRulesFail() {
    }

    public void onInitStatusSubscription() {
    }

    public void initSubmitStatusSubscription(Long orderId, Long parentOrderId, boolean initByTicket) {
        initStatusSubscription(orderId != null ? orderId : parentOrderId, true);
    }
}
