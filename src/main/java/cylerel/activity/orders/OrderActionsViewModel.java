package cylerel.activity.orders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import control.Record;

import cylerel.app.R;
import cylerel.shared.orders.OrderStatus;

import java.util.EnumMap;
import java.util.Map;

import orders.AbstractOrderData;

/**
 * The row of action buttons under a placed order (modify, cancel, exit strategy, alert, duplicate,
 * opposite, recurring investment, option tools). It inflates the row from a ViewStub and shows the
 * actions the order, its contract and the contract's underlying allow.
 */
public class OrderActionsViewModel {

    public enum OrderAction {
        MODIFY_ORDER(R.id.order_action_modify),
        CANCEL_ORDER(R.id.order_action_cancel),
        EXIT_STRATEGY(R.id.order_action_exit_strategy),
        CREATE_ALERT(R.id.order_action_create_alert),
        DUPLICATE_ORDER(R.id.order_action_duplicate),
        OPPOSITE_ORDER(R.id.order_action_opposite),
        RECURRING_INVESTMENT(R.id.order_action_recurring_investment),
        OPTION_WIZARD(R.id.order_action_option_wizard),
        OPTION_CHAIN(R.id.order_action_option_chain);

        private final int m_viewId;

        OrderAction(int viewId) {
            m_viewId = viewId;
        }
    }

    /**
     * Whether an action is offered: shown and usable, shown but not usable now, or not shown.
     */
    public enum OrderActionAvailability {
        AVAILABLE,
        DISABLED,
        HIDDEN
    }

    private final View m_root;
    private final ILog m_logger;
    private final Map<OrderAction, View> m_views = new EnumMap<>(OrderAction.class);

    /**
     * @param actionWidth the width of each action button, in pixels
     */
    public OrderActionsViewModel(ViewStub stub, int actionWidth, ILog logger) {
        m_root = stub.inflate();
        m_logger = logger;
        for (OrderAction action : OrderAction.values()) {
            View view = m_root.findViewById(action.m_viewId);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = actionWidth;
            view.setLayoutParams(params);
            m_views.put(action, view);
        }
    }

    public View orderActionView(OrderAction action) {
        return m_views.get(action);
    }

    public void setOnClickListener(OrderAction action, View.OnClickListener listener) {
        m_views.get(action).setOnClickListener(listener);
    }

    public void setAvailability(OrderAction action, OrderActionAvailability availability) {
        View view = m_views.get(action);
        view.setVisibility(availability == OrderActionAvailability.HIDDEN ? View.GONE : View.VISIBLE);
        view.setEnabled(availability == OrderActionAvailability.AVAILABLE);
    }

    /**
     * A working order can be modified and cancelled; the exit strategy needs the contract to offer
     * it; the recurring investment needs the contract to allow one. Then the option actions.
     */
    public void updateActions(AbstractOrderData orderData, Record record, Record underlyingRecord) {
        Object status = orderData.getOrderStatus();
        boolean working = status != null && OrderStatus.cancellationAllowed(status.toString());
        setAvailability(OrderAction.MODIFY_ORDER, available(working));
        setAvailability(OrderAction.CANCEL_ORDER, available(working));
        setAvailability(OrderAction.EXIT_STRATEGY, available(Boolean.TRUE.equals(record.exitStrategyAvailable())));
        setAvailability(OrderAction.CREATE_ALERT, OrderActionAvailability.AVAILABLE);
        setAvailability(OrderAction.DUPLICATE_ORDER, OrderActionAvailability.AVAILABLE);
        setAvailability(OrderAction.OPPOSITE_ORDER, OrderActionAvailability.AVAILABLE);
        setAvailability(OrderAction.RECURRING_INVESTMENT, available(record.allowRecurringInvestments()));
        updateOptionsActions(record, underlyingRecord);
    }

    /**
     * The option wizard and chain open on the underlying, so they are offered once the
     * underlying's record says it has option combos.
     */
    public void updateOptionsActions(Record record, Record underlyingRecord) {
        boolean options = underlyingRecord != null && BaseUtils.isNotNull(underlyingRecord.availComboTypes());
        if (m_logger.extLogEnabled()) {
            m_logger.log(".updateOptionsActions record=" + record + " underlying=" + underlyingRecord + " options=" + options);
        }
        setAvailability(OrderAction.OPTION_WIZARD, available(options));
        setAvailability(OrderAction.OPTION_CHAIN, available(options));
    }

    /**
     * The alpha of the "new" badge at the end of the scrolled row: 1 while the view with the id is
     * wholly past the right edge of the scroll view, 0 once it is wholly in view, and in between
     * the part of it still hidden.
     */
    public float computeNewBadgeAlpha(int scrollX, int resId, View scrollView) {
        View target = scrollView.findViewById(resId);
        if (target == null || target.getVisibility() != View.VISIBLE || target.getWidth() == 0) {
            return 0f;
        }
        int left = 0;
        for (View v = target; v != scrollView && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        int right = left + target.getWidth();
        int visibleRight = scrollX + scrollView.getWidth();
        if (right <= visibleRight) {
            return 0f;
        }
        if (left >= visibleRight) {
            return 1f;
        }
        return (right - visibleRight) / (float) target.getWidth();
    }

    private static OrderActionAvailability available(boolean available) {
        return available ? OrderActionAvailability.AVAILABLE : OrderActionAvailability.HIDDEN;
    }
}
