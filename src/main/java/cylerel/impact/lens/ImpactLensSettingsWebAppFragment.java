/*
 * Lens settings fragment that follows account changes. supportsAccountChange is final and true, so
 * a listener is always registered on resume and removed on destroy. The subscription type depends
 * on the current lens: FIN gets the fin settings subscription, and any other lens gets the impact
 * imp settings subscription.
 */
package cylerel.impact.lens;

import account.Account;
import account.IAccountListener;

import android.os.Bundle;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensSettingsSubscription;
import cylerel.activity.melneno.restapiwebapp.lens.settings.BaseLensSettingsWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.lens.settings.BaseLensSettingsWebAppSubscription;
import cylerel.impact.lens.imp.ImpactImpLensSettingsWebAppSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

public class ImpactLensSettingsWebAppFragment extends BaseLensSettingsWebAppFragment<BaseLensSettingsWebAppSubscription> {

    /**
     * Allocation id of the last account passed to accountSelected, used to skip repeat
     * notifications for the same allocation.
     */
    protected String m_currentAccountAllocationId;

    private final IAccountListener m_accountListener = account -> {
        // Null or hint accounts are ignored, as is an account whose allocation id matches the
        // stored one. For example, two notifications for the same allocation call accountSelected
        // only once.
        if (!Account.isNullOrHint(account) && !BaseUtils.equals(m_currentAccountAllocationId, account.allocationId())) {
            m_currentAccountAllocationId = account.allocationId();
            accountSelected(account);
        }
    };

    public static ImpactLensSettingsWebAppFragment getInstance(Bundle bundle) {
        ImpactLensSettingsWebAppFragment fragment = new ImpactLensSettingsWebAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final boolean supportsAccountChange() {
        return true;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (supportsAccountChange()) {
            Control.instance().addAccountListener(m_accountListener);
        }
    }

    @Override
    public void onDestroy() {
        if (supportsAccountChange()) {
            Control.instance().removeAccountListener(m_accountListener);
        }
        super.onDestroy();
    }

    @Override
    public BaseLensSettingsWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder holder) {
        return getCurrentLens() == Lens.FIN ? new FinLensSettingsSubscription(key, holder) : new ImpactImpLensSettingsWebAppSubscription(key, holder);
    }

    @Override
    public String loggerName() {
        return "ImpactLensSettingsWebAppFragment";
    }
}
