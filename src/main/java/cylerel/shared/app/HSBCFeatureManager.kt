/*
 * Decides which HSBC features the app enables, based on the OAuth region cached in region.
 * getRegion returns the cached value, or works it out through setRegion from the login token. Each
 * feature check requires HSBC_AU_REGION. Withdraw and deposit also check user access rights
 * through UARDataManager. reset clears the cache, so the next check reads the region again.
 */
package cylerel.shared.app

import com.connection.util.BaseUtils

import control.AllowedFeatures

import cylerel.shared.auth.token.OauthDeepLinkParams
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.uar.UARDataManager
import cylerel.shared.uar.UserAccessRight

import utils.BaseDeviceInfo
import utils.NamedLogger

object HSBCFeatureManager {
    @JvmField
    val m_logger = NamedLogger("HSBCFeatureManager:")
    @JvmField
    var region: OauthRegionProvider? = null

    fun getRegion(): OauthRegionProvider {
        region?.let {
            return it
        }
        return setRegion()
    }

    /**
     * Enabled only when the resolved region is HSBC_AU_REGION.
     */
    fun isFXConversionAllowedForHSBC(): Boolean {
        val region = getRegion()
        return region == OauthRegionProvider.HSBC_AU_REGION
    }

    /**
     * Uses the same region-only condition as FX conversion.
     */
    fun isOptionTradingAllowedForHSBC(): Boolean {
        val region = getRegion()
        return region == OauthRegionProvider.HSBC_AU_REGION
    }

    /**
     * Needs both the AU region and the outbound financial right.
     */
    fun isWithdrawAllowedForHSBC(): Boolean {
        val region = getRegion()
        return region == OauthRegionProvider.HSBC_AU_REGION && UARDataManager.checkPermission(
            UserAccessRight.FINANCIAL_OUTBOUND
        )
    }

    /**
     * In the AU region, either the outbound or the inbound financial right is enough, so users who
     * may only deposit still see the button.
     */
    fun isDepositButtonVisibleForHSBC(): Boolean {
        val region = getRegion()
        return region == OauthRegionProvider.HSBC_AU_REGION && (
            UARDataManager.checkPermission(
                UserAccessRight.FINANCIAL_OUTBOUND
            ) || UARDataManager.checkPermission(
                UserAccessRight.FINANCIAL_INBOUND
            )
            )
    }

    /**
     * Reads the region from the login token. If it is absent, daily or dev builds that require
     * zenith auth use the local region's code instead. The result, possibly still null, goes
     * through findLocalRegionOrDefault, so a region is always cached and logged.
     */
    fun setRegion(): OauthRegionProvider {
        val loginParams = BaseClient.instance().loginParameters()

        var regionFromToken = loginParams
            ?.userCredentials()
            ?.tokenData()
            ?.st()
            ?.region()

        if (BaseUtils.isNull(regionFromToken) && BaseDeviceInfo.instance().isDailyOrDevBuild && AllowedFeatures.zenithAuthRequired()) {
            regionFromToken =
                OauthRegionProvider.findLocalRegionOrDefault().regionCode
        }

        region = OauthRegionProvider.findLocalRegionOrDefault(
            OauthDeepLinkParams(regionFromToken)
        )
        m_logger.log("setRegion:: $region", true)
        return region!!
    }

    fun reset() {
        region = null
    }
}
