/*
 * Order-edit subscription that forwards nearly every order-screen query and command to an attached
 * OrderSubscriptionLogic held in m_baseLogic. While no logic is attached, queries return null or
 * false and commands do nothing. Account-list and recurring-investment notifications come in
 * through listener fields and are re-posted to the UI thread before they touch the logic or the
 * fragment. The logic must be set through baseLogic before delegation has any effect. Account
 * updates arrive only between subscribeForAccounts and unSubscribeForAccounts. State clearing
 * resets sliders and rechecks buttons on the logic around the superclass handling.
 */
package cylerel.shared.activity.orders;

import account.Account;
import account.AccountsListListener;

import control.Control;
import control.Record;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.md.RecordListener;
import cylerel.shared.recurringinvestment.IRecurringInvestmentListener;

import java.util.Collection;

import messages.InvalidDataException;

import orders.AbstractOrderData;
import orders.CreateOrderRequest;
import orders.ICancelOrderProcessor;
import orders.OrderRulesResponse;
import orders.preview.OrderPreviewCostsFlagsHolder;

/**
 * Base Order edition subscription
 */
public abstract class BaseOrderEditSubscription extends BaseOrderSubscription {

    /**
     * Null until baseLogic is called; every delegating method checks it, so calls made before
     * attachment are ignored or yield null or false.
     */
    public OrderSubscriptionLogic m_baseLogic;
    /**
     * Exit callback exposed through onExitOkAction; onUnsubscribe clears it before the superclass
     * unsubscribe runs.
     */
    public Runnable m_runnableOnExitOK;

    public BaseOrderEditSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * Only subscribeForAccounts registers this listener with Control. The change is handed to the
     * UI thread, and m_baseLogic is checked inside the posted runnable, so the value at run time
     * is what counts.
     */
    public final AccountsListListener m_accountsListListener = new AccountsListListener() {
        @Override public void onAccountListChanged() {
            BaseTwsPlatform.invokeInUIThread(() -> {
                if (m_baseLogic != null) {
                    m_baseLogic.onAccountsListChanged();
                }
            });
        }
    };

    /**
     * Runs its work on the UI thread and casts the current fragment to BaseOrderEditFragment; with
     * no fragment the update is dropped, and the record passed is the one current when the
     * runnable runs.
     */
    public IRecurringInvestmentListener m_recInvListener = new IRecurringInvestmentListener() {
        @Override
        public void onRecurringInvestmentDataUpdated() {
            BaseTwsPlatform.invokeInUIThread(() -> {
                BaseOrderEditFragment f = (BaseOrderEditFragment) fragment();
                if (f != null) {
                    f.updateRecurringInvestmentAds(record());
                }
            });
        }
    };

    public abstract RecordListener snapshotRecordListener();
    public abstract void snapshotRecordListener(RecordListener baseRl);

    public OrderPreviewCostsFlagsHolder costsReportStatsHolder() {
        return m_baseLogic != null? m_baseLogic.costsReportStats() : null;
    }

    public void predefinedSize(double d) {
        if (m_baseLogic != null) {
            m_baseLogic.predefinedSize(d);
        }
    }

    public OrderRulesResponse orderRules() {
        return m_baseLogic != null? m_baseLogic.orderRules() : null;
    }

    public Collection ibalgoList() {
        return m_baseLogic != null? m_baseLogic.ibalgoList() : null;
    }

    public OrderAccountRelatedData orderAccountRelatedData() {
        return m_baseLogic != null? m_baseLogic.orderAccountRelatedData() : null;
    }

    public void requestAlgoParameters(Record r, String strategy) {
        if (m_baseLogic != null) {
            m_baseLogic.requestAlgoParameters(r, strategy);
        }
    }

    /**
     * False both when no logic is attached and when the logic has not yet applied order rules.
     */
    public boolean updatedFromOrderRules() {
        return m_baseLogic != null && m_baseLogic.updatedFromOrderRules();
    }

    @Override
    public AbstractOrderData orderData() {
        return m_baseLogic != null? m_baseLogic.orderData() : null;
    }

    public void subscribeForAccounts() {
        Control.instance().addAccountListener(m_accountsListListener);
    }

    public void unSubscribeForAccounts() {
        Control.instance().removeAccountListener(m_accountsListListener);
    }

    /**
     * Forwards the lock only while an activity is attached and logic is set; clearTransmitLock
     * releases the lock through the logic without the activity check.
     */
    public void transmitLock(boolean lock) {
        if (activity() != null) {
            if (m_baseLogic != null) {
                m_baseLogic.transmitLock(lock);
            }
        }
    }

    public boolean transmitLock() {
        return m_baseLogic != null && m_baseLogic.transmitLock();
    }

    public Long orderId() {
        return m_baseLogic != null? m_baseLogic.orderId() : null;
    }

    public void setInCancelState() {
        if (m_baseLogic != null) {
            m_baseLogic.setInCancelState();
        }
    }

    public ICancelOrderProcessor orderCancelProcessor() {
        return m_baseLogic != null? m_baseLogic.orderCancelProcessor() : null;
    }

    public void setHourglassState() {
        if (m_baseLogic != null) {
            m_baseLogic.setHourglassState();
        }
    }

    public void clearHourglassStateIfNeeded() {
        if (m_baseLogic != null) {
            m_baseLogic.clearHourglassStateIfNeeded();
        }
    }

    public void setupMtaTradeAlert() {
        if (m_baseLogic != null) {
            m_baseLogic.setupMtaTradeAlert();
        }
    }

    public void backNavigation(boolean b) {
        if (m_baseLogic != null) {
            m_baseLogic.backNavigation(b);
        }
    }

    public RecordListener recordListener() {
        return m_baseLogic != null? m_baseLogic.recordListener() : null;
    }

    public void recordListener(RecordListener recordListener) {
        if (m_baseLogic != null) {
            m_baseLogic.recordListener(recordListener);
        }
    }

    public void notifyAccountChanged(Account acc) {
        if (m_baseLogic != null) {
            m_baseLogic.notifyAccountChanged(acc);
        }
    }

    public void baseLogic(OrderSubscriptionLogic logic) {
        m_baseLogic = logic;
    }

    /**
     * The SyncMessageState test runs before super.clearStateSync, so it sees the state as it was
     * on entry. Sliders are reset only in that state. Buttons are rechecked after the superclass
     * call so they reflect the cleared state.
     */
    @Override public void clearStateSync(StatefullSubscription.AbstractState state) {
        // reset Sliders only inside sync state
        if (currentState() instanceof StatefullSubscription.SyncMessageState) {
            if (m_baseLogic != null) {
                m_baseLogic.resetSliders();
            }
        }

        super.clearStateSync(state);
        if (m_baseLogic != null) {
            m_baseLogic.checkButtons();
        }
    }

    /**
     * Sliders are reset before the logic clears the failed-order state; nothing happens without
     * logic.
     */
    @Override
    public void clearFailedOrderState() {
        if (m_baseLogic != null) {
            m_baseLogic.resetSliders();
            m_baseLogic.clearFailedOrderState();
        }
    }

    /**
     * Supplies this subscription's orderSubmitProcessor, so the logic can either transmit now or
     * postpone until a costs report is available.
     */
    public void transmitOrderOrPostponeWithCostsReport(CreateOrderRequest request) {
        if (m_baseLogic != null) {
            m_baseLogic.transmitOrderOrPostponeWithCostsReport(request, orderSubmitProcessor());
        }
    }

    @Override
    public void clearTransmitLock() {
        if (m_baseLogic != null) {
            m_baseLogic.transmitLock(false);
        }
    }

    public Runnable onExitOkAction() {
        return m_runnableOnExitOK;
    }

    public void onExitOkAction(Runnable onExitOkAction) {
        m_runnableOnExitOK = onExitOkAction;
    }

    /**
     * The exit callback is dropped first, so it cannot be fetched through onExitOkAction during or
     * after the superclass unsubscribe.
     */
    @Override public void onUnsubscribe() {
        m_runnableOnExitOK = null;
        super.onUnsubscribe();
    }

    /**
     * Does nothing at this level; subclasses may override it.
     */
    public void requestOrderPreviewForOCAValidation(CreateOrderRequest ocaOrderRequest) {
        // nop
    }

    /**
     * Uses the current orderData, which is null when no logic is attached.
     */
    public void requestOrderPreviewWithIbkrEuCostReport() {
        requestOrderPreviewWithIbkrEuCostReport(orderData());
    }

    /**
     * Builds the request through the logic's provider with both flags false; returns null when
     * either the logic or its provider is missing.
     */
    @Override
    public CreateOrderRequest createOrderRequestForCostImpact() throws InvalidDataException {
        IBaseOrderEditProvider provider = m_baseLogic != null? m_baseLogic.baseProvider() : null;
        return provider != null? provider.createOrderRequest(false, false) : null;
    }
}
