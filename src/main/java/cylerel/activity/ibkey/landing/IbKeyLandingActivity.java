package cylerel.activity.ibkey.landing;

import android.os.Bundle;

import com.ib.ibkey.model.IbKeyRecoveryMigrateManager;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import cylerel.ibkey.model.TwsIbKeyMainModel;
import cylerel.shared.activity.login.IbKeyEntryPointFragment;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.DirectDebitUtils;

import utils.SharedUtils;

/**
 * The IB Key landing screen, named by the class provider: the IB Key entry point
 * (IbKeyEntryPointFragment). Until IB Key can answer challenges on the device it offers to register
 * (enable a user, or recover IB Key after a change of the device's id); once it can, to
 * authenticate (the challenge screen) and, where the build has IB Key banking, the direct debits.
 */
public class IbKeyLandingActivity extends BaseSingleFragmentActivity<IbKeyEntryPointFragment>
        implements IbKeyEntryPointFragment.OnIbKeyEntryPointFragmentListener {

    @Override
    public IbKeyEntryPointFragment createFragment() {
        final IbKeyEntryPointFragment fragment = new IbKeyEntryPointFragment();
        fragment.setButtonFlags(SharedUtils.Companion.canGenerateTwoFactorChallenge()
                ? IbKeyEntryPointFragment.AUTHENTICATE | (DirectDebitUtils.isAllowedForBuild() ? IbKeyEntryPointFragment.BANKING : 0)
                : IbKeyEntryPointFragment.REGISTER);
        return fragment;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        fragment().setOnIbKeyEntryPointFragmentListener(this);
    }

    @Override
    public void onRegisterClicked() {
        final boolean uuidChanged = Config.INSTANCE.isUuidChanged();
        final boolean recoveryPossible = IbKeyRecoveryMigrateManager.isRecoveryPossible();
        if (uuidChanged || recoveryPossible) {
            SharedFactory.getIbKeyHelper().startIbKeyRegistration(this, uuidChanged, recoveryPossible);
        } else {
            IbKeyEnableUserActivity.startIbKeyEnableUserActivity(this, false);
        }
    }

    @Override
    public void onAuthenticateClicked() {
        startActivity(TwsIbKeyMainModel.showIbKeyChallengeAuthenticate(this));
    }

    @Override
    public void onBankingClicked() {
        startActivity(SharedFactory.getIbKeyHelper().createDdStartIntent(this));
    }

    @Override
    public void onRegisterBadgeClicked() {
        onRegisterClicked();
    }
}
