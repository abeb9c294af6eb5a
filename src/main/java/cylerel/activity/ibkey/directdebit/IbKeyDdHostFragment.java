package cylerel.activity.ibkey.directdebit;

import android.view.View;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Host fragment of the direct debit screen; its arguments are the bundle IbKeyDdController made,
 * and the screen's "configure" title button is handed to it.
 */
public class IbKeyDdHostFragment extends BaseFragment<BaseSubscription> {

    private View m_configBtn;

    /** The title bar's configure button, which the direct debit flow uses. */
    public void setConfigBtn(View configBtn) {
        m_configBtn = configBtn;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
