/*
 * Detects which regional banking apps are installed and matches the SIM country to a region
 * provider. A fixed map ties each region to its package names. Both install lookups ask the
 * package manager for a launch intent per package and treat an openable one as installed. The
 * local region falls back to the default package list when the map lacks it.
 */
package cylerel.shared.util

import android.content.pm.PackageManager
import android.util.Pair
import cylerel.shared.app.ADeviceInfo
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.interfaces.SharedFactory
import utils.NamedLogger
import utils.S

abstract class HsbcUtils {

    companion object {
        private const val DEFAULT_PACKAGE_NAME = "ae.hsbc.hsbcuae"

        private val m_log = NamedLogger("HsbcUtils.")

        val DEFAULT_PACKAGES = arrayOf(
            DEFAULT_PACKAGE_NAME,
            "$DEFAULT_PACKAGE_NAME.cert",
            "$DEFAULT_PACKAGE_NAME.cert.release",
        )
        val HSBC_PACKAGES_MAP = mapOf(
            OauthRegionProvider.HSBC_UAE_REGION to DEFAULT_PACKAGES,
            OauthRegionProvider.HSBC_AU_REGION to arrayOf(
                "au.com.hsbc.hsbcaustralia",
                "au.com.hsbc.hsbcaustralia.cert",
                "au.com.hsbc.hsbcaustralia.release"
            )
        )

        @JvmStatic
        fun couldOpenHsbcApp(): Boolean {
            val pm: PackageManager = SharedFactory.getTwsApp().instance().packageManager
            val region = OauthRegionProvider.findLocalRegionOrDefault()

            // Returns true at the first package, in array order, whose launch intent can be
            // opened.
            with(HSBC_PACKAGES_MAP[region] ?: DEFAULT_PACKAGES) {
                forEach {
                    if (BaseUIUtil.couldOpenIntent(pm.getLaunchIntentForPackage(it))) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Check based on [ADeviceInfo.getSimCountryCode]
         */
        @JvmStatic
        fun findRegionPerSimCountryCode(providers : List<OauthRegionProvider>): Pair<String?, OauthRegionProvider?> {
            // The SIM country code is returned even when no provider matches, so callers can tell
            // a missing code (null first) from an unmatched one; the first provider whose region
            // code equals it, ignoring case, wins.
            var simCountryCode: String? = null
            simCountryCode = ADeviceInfo.getSimCountryCode()
            if (simCountryCode != null) {
                for (prov in providers) {
                    if (S.equalsIgnoreCase(
                            prov.regionCode,
                            simCountryCode
                        )
                    ) {
                        return Pair(simCountryCode, prov)
                    }
                }
            }
            return Pair(simCountryCode, null)
        }

        @JvmStatic
        fun regionsWihInstalledApp(): List<OauthRegionProvider> {
            val pm: PackageManager = SharedFactory.getTwsApp().instance().packageManager
            // A region is added once even if several of its packages open, and the result keeps
            // the map's key order.
            return mutableSetOf<OauthRegionProvider>().apply {
                HSBC_PACKAGES_MAP.keys.forEach { region ->
                    if (HSBC_PACKAGES_MAP[region]?.any { pkg ->
                            BaseUIUtil.couldOpenIntent(pm.getLaunchIntentForPackage(pkg))
                        } == true
                    ) {
                        add(region)
                    }
                }
            }.toList()
        }
    }
}
