/*
 * Drives the welcome fragment inside an IbKey host and acts as that fragment's listener for its
 * three buttons. On first creation, with no saved state, it starts IbKey migration or recovery if
 * needed. Its model is the welcome model looked up by transaction id, and binding and unbinding do
 * nothing. Sign-up opens a configured URL or the in-app sign-up activity. Login records the
 * welcome flag in config and opens the login screen. The IbKey button routes to authentication,
 * UUID recovery, recovery or user enabling, depending on device state.
 */
package cylerel.impact.welcome

import AlvoVik.IBKey

import android.os.Bundle

import androidx.fragment.app.Fragment

import build.BuildId

import com.ib.ibkey.model.IbKeyBaseTransactionModel
import com.ib.ibkey.model.IbKeyRecoveryMigrateManager
import com.ib.ibkey.model.WelcomeModel

import cylerel.activity.ibkey.IbKeyFragmentController
import cylerel.activity.ibkey.IbKeyHostFragment
import cylerel.activity.ibkey.IbKeySingleFragmentController
import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity
import cylerel.activity.ibkey.enableuser.IbKeyRecoveryActivity
import cylerel.activity.ibkey.enableuser.IbKeyUuidRecoveryActivity
import cylerel.activity.image.BaseStartupActivity
import cylerel.ibkey.model.IBKeyPlatformAccessor
import cylerel.ibkey.model.TwsIbKeyMainModel
import cylerel.impact.welcome.signup.SignUpActivity
import cylerel.shared.app.Analytics
import cylerel.shared.app.BaseClient
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.Config

class ImpactWelcomeController(
    savedInstanceState: Bundle?,
    hostFragment: IbKeyHostFragment<*, *>,
    destinationId: Int
) : IbKeySingleFragmentController(savedInstanceState, hostFragment, destinationId),
    ImpactWelcomeFragment.OnWelcomeFragmentListener {

    init {
        // This is skipped on restore, so migration or recovery is not started a second time after
        // recreation.
        if (savedInstanceState == null) {
            IbKeyFragmentController.startMigrationOrRecoveryIfNeeded(hostFragment.requireContext())
        }
    }

    override fun bindToModel() {}

    override fun unbindFromModel() {}

    override fun transactionIdPrefix(): String = WelcomeModel.TYPE

    override fun getValidModel(): WelcomeModel {
        return getMainModel().getWelcomeModel(transactionId())
    }

    override fun createFragment(): ImpactWelcomeFragment {
        return ImpactWelcomeFragment()
    }

    /**
     * The base signature takes a nullable Fragment. The cast expects the fragment that
     * createFragment produced and throws if the fragment is null or of another type.
     */
    override fun initFragment(fragment: Fragment?, savedInstanceState: Bundle?) {
        initFragment(fragment as ImpactWelcomeFragment, savedInstanceState)
    }

    /**
     * Registering as listener is how button taps reach this controller. savedInstanceState is not
     * used.
     */
    fun initFragment(fragment: ImpactWelcomeFragment, savedInstanceState: Bundle?) {
        fragment.fragmentListener = this
    }

    override fun onSignUpClicked(text: CharSequence) {
        Analytics.logEvent(Analytics.Event.SIGN_UP, text.toString())
        Analytics.logEventIfNeeded(Analytics.Event.SIGN_UP_TAPPED)
        // A non-null SIGNUP_URL takes precedence and is opened through BaseClient. Only when it is
        // null does the in-app sign-up activity start.
        val signUpUrl = BuildId.SIGNUP_URL
        if (signUpUrl != null) {
            BaseClient.instance().openUrl(signUpUrl)
        } else {
            SignUpActivity.startSignUp(hostFragment)
        }
    }

    override fun onLoginClicked() {
        Config.INSTANCE.welcomeSecreen(true)
        Analytics.logEventIfNeeded(Analytics.Event.LOGIN_TAPPED)
        BaseStartupActivity.startLoginActivity(hostFragment.requireActivity(), false)
    }

    /**
     * Branches are checked in order. An activated app goes straight to authentication. Otherwise a
     * changed UUID comes before recovery, and enabling a new user is the fallback. When
     * isRecoveryPossible is reached, ibKeyActivated is always false, because the first branch
     * handled true.
     */
    override fun onIbKeyClicked() {
        val ibKeyActivated = IBKey.isAppActivatedLite(
            IbKeyBaseTransactionModel.moreLogs(), IBKeyPlatformAccessor(
                SharedFactory.getTwsApp().instance()
            )
        )
        LOG.debug("ImpactWelcomeController.onIbKeyClicked() - ibKesActivated = $ibKeyActivated")
        if (ibKeyActivated) {
            TwsIbKeyMainModel.showIbKeyAuthenticate(hostFragment)
        } else if (Config.INSTANCE.isUuidChanged()) {
            IbKeyUuidRecoveryActivity.startIbKeyUuidRecoveryActivity(hostFragment, true)
        } else if (IbKeyRecoveryMigrateManager.isRecoveryPossible(ibKeyActivated)) {
            IbKeyRecoveryActivity.startIbKeyRecoveryActivity(hostFragment.requireContext(), true)
        } else {
            IbKeyEnableUserActivity.startIbKeyEnableUserActivity(
                hostFragment.requireContext(), false
            )
        }
    }
}
