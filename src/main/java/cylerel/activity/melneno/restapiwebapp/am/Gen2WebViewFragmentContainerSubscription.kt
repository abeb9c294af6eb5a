/*
 * Runs SSO authentication apart from any container and keeps the result in an SsoAuthState, so the
 * result outlives a container being destroyed and rebuilt. A null m_ssoAuthState alone signals
 * that auth must run. Auth starts on subscribe, on preBind while no holder has arrived, or from
 * restartSso when logged out. A result is passed to a bound container's updateDataHolder, or kept
 * until show re-delivers it. Under read-only feature access, auth runs only if the action allows
 * read-only access; otherwise the container's onRwAccessRequired is called.
 */
package cylerel.activity.melneno.restapiwebapp.am

import android.app.Activity

import control.Control

import cylerel.activity.base.IBaseFragment
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.base.StatefullSubscription
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.web.RestWebAppDataHolder

import java.util.concurrent.atomic.AtomicBoolean

import ssoserver.SsoAction

/**
 * Performs SSO independently of the container fragment being bound.
 */
abstract class Gen2WebViewFragmentContainerSubscription(val ssoAction: SsoAction, key: BaseSubscription.SubscriptionKey):
    StatefullSubscription(key) {

    private var m_ssoAuthState: SsoAuthState? = null
    /**
     * When true, the next performSsoAuth waits for login instead of using the current activity;
     * that call resets it.
     */
    private var m_executeAfterLogin = AtomicBoolean(false)
    /**
     * Set when the container is destroyed; the next preBind consumes it to show the held result in
     * the new container.
     */
    private var m_containerDestroyed = AtomicBoolean(false)

    fun onContainerDestroyed() {
        m_containerDestroyed.set(true)
    }

    fun restartSso() {
        m_ssoAuthState = null
        // If already logged in, auth is not started here but by the next performAuthIfNeeded, for
        // example from preBind.
        val forceAfterLogin = !Control.instance().isLoggedIn()
        m_executeAfterLogin.set(forceAfterLogin)
        if (forceAfterLogin) {
            performAuthIfNeeded()
        }
    }

    override fun onSubscribe() {
        performAuthIfNeeded()
    }

    fun performAuth() {
        val state = SsoAuthState()
        state.performSsoAuth()
        m_ssoAuthState = state
    }

    override fun onUnsubscribe() {
    }

    override fun preBind(fragment: IBaseFragment) {
        super.preBind(fragment)
        if (m_ssoAuthState?.hasDataHolder() != true) {
            performAuthIfNeeded()
        }
        /// A new container was created after the previous one was destroyed, so show the data again
        if (m_containerDestroyed.getAndSet(false)) {
            m_ssoAuthState?.show()
        }
    }

    fun onDataHolderUpdated(dataHolder: RestWebAppDataHolder?) {
        dataHolder?.let {
            fragment()?.updateDataHolder(it)
        }
    }

    fun performAuthIfNeeded() {
        if (needSsoAuth()) {
            // Example: readOnlyAccess enabled and allowRoAccess false leads to the else branch, so
            // no state is created and needSsoAuth stays true.
            if (ssoAction.allowRoAccess() || !Control.instance().allowedFeatures().readOnlyAccess()) {
                performAuth()
            }
            else {
                m_executeAfterLogin.set(false) /// Reset flag
                fragment()?.onRwAccessRequired()
            }
        }
    }

    fun needSsoAuth(): Boolean {
        return m_ssoAuthState == null
    }

    override fun fragment(): Gen2WebViewFragmentContainer<*>? {
        // Assumes the bound fragment is a Gen2WebViewFragmentContainer; any other type would fail
        // the cast.
        return super.fragment() as Gen2WebViewFragmentContainer<*>?
    }

    inner class SsoAuthState: StatefullSubscription.SinglePassUiState() {
        private var m_dataHolder: RestWebAppDataHolder? = null


        fun performSsoAuth() {
            if (m_executeAfterLogin.getAndSet(false)) {
                AssoAuthenticator.executeAfterLogin(createSSOActionWithoutDialog()) { startAction(it) }
            } else {
                fragment()?.activityIfSafe?.let {
                    AssoAuthenticator.execute(it, createSSOActionWithoutDialog()) { holder -> startAction(holder) }
                } ?: logger().err(".performSsoAuth can't start auth. Context missed")
            }
        }

        fun createSSOActionWithoutDialog(): SsoAction {
            return ssoAction.copy().showProgressDialog(false)
        }

        fun startAction(dataHolder: RestWebAppDataHolder?) {
            m_dataHolder = dataHolder
            // Otherwise the holder waits in m_dataHolder until showImpl delivers it to a later
            // bound container.
            if (fragment() != null) {  /// We can start immediately if fragment already bound
                startAction()
            }
        }

        override fun showImpl(activity: Activity) {
            // A null holder is ignored by onDataHolderUpdated, so showing before the callback does
            // nothing.
            onDataHolderUpdated(m_dataHolder)
        }

        fun hasDataHolder(): Boolean {
            return m_dataHolder != null
        }
    }
}
