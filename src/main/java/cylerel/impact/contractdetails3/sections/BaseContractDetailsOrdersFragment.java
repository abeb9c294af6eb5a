package cylerel.impact.contractdetails3.sections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import control.Record;

import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.BaseOrderEditFragment;
import cylerel.shared.activity.orders.ContractOrdersFragment;

import orders.OrderDataRecord;

/**
 * The orders section of a contract details page: the list of the contract's live orders from the
 * section's subscription; a tap on an order opens it in the order ticket.
 */
public abstract class BaseContractDetailsOrdersFragment extends ContractOrdersFragment<ContractDetailsOrderSubscription> {
    /** The contract's record, set before the fragment attaches. */
    protected Record m_record;
    private BaseSubscription.SubscriptionKey m_key;

    public abstract int getLayoutResId();

    /** The key of the section's subscription, made once from the fragment's class. */
    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        if (m_key == null) {
            m_key = createSubscriptionKeyImpl(getClass().getName(), null, 0);
        }
        return m_key;
    }

    /**
     * @param priority the parent key, or null
     * @param orderingId tells apart sections of one kind on a page
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKeyImpl(String objectName, BaseSubscription.SubscriptionKey priority, int orderingId) {
        return new BaseSubscription.SubscriptionKey(objectName + "#" + orderingId, priority);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /** The list shows the subscription's orders from the first resume on. */
    @Override
    public void onResumeGuarded() {
        initOrdersList(getOrCreateSubscription().getModel());
        updateOrdersTableHeight();
    }

    @Override
    public int listId() {
        return R.id.orders_list;
    }

    @Override
    public void childNavigation(boolean enabled) {
    }

    @Override
    public void updateContactOrders() {
        updateOrdersTableHeight();
    }

    /** Opens the order in the ticket, in read-write mode. */
    @Override
    public void openOrderEditActivity(OrderDataRecord record, Double price) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = BaseOrderEditFragment.getStartIntent(activity, record, true, price);
            roRwSwitchLogic().startActivityRwMode(intent);
        }
    }

    /** The section builds no dialogs of its own. */
    @Override
    public android.app.Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        return null;
    }
}
