package cylerel.activity.orders;

import account.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.AllowedFeatures;
import control.Record;
import control.Side;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.orders.BasePostTradeExperienceSubscription;
import cylerel.shared.activity.orders.CancelOrderLogic;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.md.IRecordListenable;
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.recurringinvestment.RecurringInvData;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;
import cylerel.shared.util.BaseUIUtil;

import orders.AbstractOrderData;

import org.json.JSONException;

/**
 * The screen shown after an order was placed: how the request for the order's status went, the
 * status icon, the routing notice of the contract, and the ways on to modify the order, see its
 * trades or invest in the contract regularly. Subclasses lay out the rest.
 *
 * @param <S> type of the subscription
 */
public abstract class BasePostTradeExperienceFragment<S extends BasePostTradeExperienceSubscription> extends BaseFragment<S>
        implements IRecordListenable, CancelOrderLogic.ICancelOrderDataProvider {

    /**
     * Where the request for the order's status stands.
     */
    public enum OrderStatusRequest {
        SUBSCRIBED,
        SUCCEEDED,
        FAILED
    }

    /**
     * What the status icon shows.
     */
    public enum OrderIconStatus {
        LOADING,
        FILLED,
        CANCELLED,
        SUBMITTED,
        FAILED
    }

    protected OrderStatusRequest m_subscribeState = OrderStatusRequest.SUBSCRIBED;
    protected Long m_orderId;
    private boolean m_cesChecked;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        m_orderId = requireArguments().getLong("cylerel.act.order.orderId");
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (!m_cesChecked) {
            m_cesChecked = true;
            displayCESIfNeeded();
        }
    }

    /**
     * Offers the customer effort survey of the screen, if it has one.
     */
    public void displayCESIfNeeded() {
    }

    public BaseActivity activity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public Long orderId() {
        return m_orderId;
    }

    /**
     * The order id the server gives in the order's status; the screen's own id until a status
     * arrived.
     */
    public Long orderIdFromStatusMessage() {
        S subscription = getSubscription();
        Long orderId = subscription != null ? subscription.orderStatusHolder().statusRecord().orderId() : null;
        return orderId != null ? orderId : m_orderId;
    }

    /**
     * The order's side, from its status or else from the screen's extras.
     */
    public Side getOrderSide() {
        S subscription = getSubscription();
        AbstractOrderData orderData = subscription != null ? subscription.getOrderData() : null;
        if (orderData != null && orderData.dataAvailable() && BaseUtils.isNotNull(orderData.getAction())) {
            return Side.get(orderData.getAction());
        }
        return Side.get(requireArguments().getChar("cylerel.act.contractdetails.orderSide"));
    }

    /**
     * Shows the status icon: a progress while loading, else the icon of the status.
     */
    public void updateOrderStatusIcon(OrderIconStatus status) {
        View progress = findViewById(R.id.order_status_progress);
        ImageView icon = (ImageView) findViewById(R.id.order_status_icon);
        if (progress == null || icon == null) {
            return;
        }
        BaseUIUtil.visibleOrGone(progress, status == OrderIconStatus.LOADING);
        BaseUIUtil.visibleOrGone(icon, status != OrderIconStatus.LOADING);
        switch (status) {
            case FILLED:
                icon.setImageResource(R.drawable.ic_checked_cropped);
                break;
            case CANCELLED:
                icon.setImageResource(R.drawable.ic_orders_cancelled_cropped);
                break;
            case SUBMITTED:
                icon.setImageResource(R.drawable.ic_orders_pending_cropped);
                break;
            case FAILED:
                icon.setImageResource(R.drawable.ic_order_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Whether the screen shows that the contract's orders are routed to one exchange.
     */
    public boolean directedExchangePanelAllowed() {
        return true;
    }

    /**
     * New market data of the order's contract: the routing notice and the recurring investment
     * action follow it.
     */
    @Override
    public void updateFromRecord(Record record) {
        View panel = findViewById(R.id.directed_exchange_panel);
        if (panel != null) {
            String exchange = record.directedExchange();
            boolean show = directedExchangePanelAllowed() && BaseUtils.isNotNull(exchange);
            BaseUIUtil.visibleOrGone(panel, show);
            if (show) {
                TextView text = (TextView) findViewById(R.id.directed_exchange_panel_text);
                text.setText(L.getString(R.string.ORDER_WILL_BE_DIRECTLY_ROUTED,
                        BaseUIUtil.getDirectedExchangeForDetailedWarning(exchange, record.usOvernightTrading())));
            }
        }
        updateRecurringInvestment(record);
    }

    /**
     * Updates the recurring investment action for the contract's record.
     */
    public void updateRecurringInvestment(Record record) {
    }

    /**
     * Whether recurring investments can be offered: the contract allows them and the order's
     * account may run them.
     */
    public boolean showRecurringInvestment(Record record) {
        return !AllowedFeatures.useHsbcUi()
                && record.allowRecurringInvestments()
                && RecurringInvestmentManager.instance().isAccountEligibleForRecurringInvestments(orderAccount());
    }

    /**
     * Opens the recurring investment of the contract to change it, or the page to create one when
     * there is none.
     */
    public void createOrModifyRecurringInvestment() {
        Activity activity = getActivityIfSafe();
        S subscription = getSubscription();
        if (activity == null || subscription == null) {
            logger().err(".createOrModifyRecurringInvestment: no activity or subscription");
            return;
        }
        int conid = subscription.record().conidExchObj().conid();
        RecurringInvData data = RecurringInvestmentManager.instance().getNextRecurringInvestmentData(conid);
        if (data != null) {
            RecurringInvestmentManager.manageRecurringInvestmentSso(activity, data.recurringInvestmentId(), data.custAcctNumber());
        } else {
            Account account = orderAccount();
            RecurringInvestmentManager.createRecurringInvestmentSso(activity, conid, account != null ? account.accountOrAllocId() : null);
        }
    }

    /**
     * The order screen for this order, to modify it.
     */
    public Intent createModifyOrderIntent() {
        Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getOrderEditActivity());
        intent.putExtras(requireArguments());
        intent.putExtra("cylerel.act.order.orderId", orderIdFromStatusMessage().longValue());
        return intent;
    }

    /**
     * The trades page, showing the trades of this order.
     */
    public Intent createViewTradesIntent() {
        ContractSelectedParcelable contract = requireArguments().getParcelable("cylerel.contractdetails.data");
        return new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES)
                .orderId(orderIdFromStatusMessage())
                .contractDetails(contract)
                .transparent(true)
                .build(getActivity());
    }

    private Account orderAccount() {
        S subscription = getSubscription();
        AbstractOrderData orderData = subscription != null ? subscription.getOrderData() : null;
        return orderData != null && orderData.dataAvailable() ? (Account) orderData.getAccount() : null;
    }
}
