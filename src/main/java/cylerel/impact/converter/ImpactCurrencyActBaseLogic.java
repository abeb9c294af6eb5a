package cylerel.impact.converter;

import android.os.Bundle;
import android.view.View;

import account.Account;
import account.IAccountListener;

import com.connection.util.ILog;

import control.Control;

import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.util.BaseUIUtil;

/**
 * Life-cycle work of the Impact currency converter screen: keeps its subscription registered,
 * restarts the steps when another account is selected and shows the post-trade step once the
 * order is submitted.
 */
public class ImpactCurrencyActBaseLogic {

    /**
     * The screen this logic works for.
     */
    public interface IActivity {
        ImpactCurrencyConverterActivity activity();

        ILog logger();

        /** True when the screen converts to close a currency position. */
        boolean closePositionMode();
    }

    private final IActivity m_activity;

    private final IAccountListener m_accountListener = new IAccountListener() {
        @Override
        public void accountSelected(Account account) {
            final ImpactCurrencyConverterActivity activity = m_activity.activity();
            activity.runOnUiThread(() -> {
                // The chosen pair belonged to the previous account's balances.
                final ImpactConverterSubscription subscription = activity.getSubscription();
                subscription.toCurrency(null);
                subscription.fromCurrency(null);
                subscription.resetFromToAmount();
                activity.accountChanged();
                activity.loadWorkflowElementFragment();
            });
        }
    };

    public ImpactCurrencyActBaseLogic(IActivity activity) {
        m_activity = activity;
    }

    /**
     * Registers the screen's subscription, so that it is found again after recreation, and starts
     * listening to account changes.
     */
    public void onCreate(Bundle savedInstanceState) {
        final ImpactCurrencyConverterActivity activity = m_activity.activity();
        if (activity.locateSubscription() == null) {
            SubscriptionMgr.setSubscription(activity.getSubscription());
        }
        Control.instance().addAccountListener(m_accountListener);
    }

    /**
     * An order submitted while the screen was paused shows the post-trade step now.
     */
    public void onResume() {
        final ImpactCurrencyConverterActivity activity = m_activity.activity();
        if (activity.getSubscription().m_orderSubmitted) {
            activity.loadWorkflowElementFragment();
        }
    }

    public void onPause() {
        final ImpactCurrencyConverterActivity activity = m_activity.activity();
        BaseUIUtil.hideVK(activity, activity.contentView().getWindowToken());
    }

    public void onDestroy() {
        Control.instance().removeAccountListener(m_accountListener);
    }

    /**
     * Hides the account chooser of the title bar.
     */
    public void hideAccountSelector() {
        BaseUIUtil.visibleOrGone(m_activity.activity().findViewById(R.id.account_selector_container), false);
    }
}
