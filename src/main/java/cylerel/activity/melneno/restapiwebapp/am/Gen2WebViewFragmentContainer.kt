/*
 * A retained host fragment that puts the web app in place only once its subscription delivers a
 * RestWebAppDataHolder. Each update builds a new Gen2WebViewFragment child that carries the holder
 * in its arguments, and it replaces any earlier child. SSO itself is left to the subscription. A
 * flag shared by the whole process, set by onNewSessionCreated, makes a resumed container restart
 * SSO.
 */
package cylerel.activity.melneno.restapiwebapp.am

import android.content.Intent
import android.os.Bundle

import cylerel.activity.base.BaseFragment
import cylerel.shared.web.RestWebAppDataHolder

import java.util.concurrent.atomic.AtomicBoolean

abstract class Gen2WebViewFragmentContainer<T : Gen2WebViewFragmentContainerSubscription>: BaseFragment<T>() {

    companion object {
        /**
         * Shared by every container. It is cleared only when a subscription already holds an auth
         * state, so a container that is still waiting for auth leaves the flag set for the next
         * resume.
         */
        private val s_sessionDropped = AtomicBoolean(false)

        fun onNewSessionCreated() {
            s_sessionDropped.set(true)
        }
    }

    private var m_fragment: Gen2WebViewFragment? = null

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The instance is kept across configuration changes, so the child reference and
        // subscription survive rotation.
        retainInstance = true
        getOrCreateSubscription()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        if (s_sessionDropped.get()) {
            subscription?.let {
                if (!it.needSsoAuth()) {
                    restartSso()
                    s_sessionDropped.set(false)
                }
            }
        }
    }

    override fun onDestroyGuarded() {
        super.onDestroyGuarded()
        subscription?.onContainerDestroyed()
    }

    fun restartSso() {
        subscription?.restartSso()
    }

    fun updateDataHolder(dataHolder: RestWebAppDataHolder) {
        runOnUiThread {
            onWebAppLoaded()
            val args = arguments ?: Bundle()
            // The holder is written into this container's own arguments, or a fresh Bundle if
            // there are none, and that bundle becomes the child's arguments.
            args.putParcelable("cylerel.activity.webapp.url.data", dataHolder)
            m_fragment = createFragment(args)
            val fm = childFragmentManager
            // replace removes any child already under fragmentContainerId, so each holder update
            // shows a new web view fragment.
            fm.beginTransaction().replace(fragmentContainerId, m_fragment!!, fragmentTag).commit()
        }
    }

    open fun onWebAppLoaded() {
        /// Stub
    }

    open fun createFragment(args: Bundle): Gen2WebViewFragment {
        val f = Gen2WebViewFragment()
        f.arguments = args
        return f
    }

    override fun onActivityResultGuarded(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the most recently created child and are dropped if no holder has arrived
        // yet.
        m_fragment?.onActivityResultGuarded(requestCode, resultCode, data)
    }

    open fun onRwAccessRequired() {
        /// Stub
    }

    abstract val fragmentTag: String

    abstract val fragmentContainerId: Int
}
