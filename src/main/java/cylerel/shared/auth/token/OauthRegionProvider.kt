/*
 * Models a selectable OAuth region: a region code, a backend code, a provider prefix and a
 * localised display name. The fixed instances live in the companion object. Lookups match a deep
 * link's region code, ignoring case, against ALL_REGIONS and fall back to NONE_REGION.
 * regionProvider turns a region plus flow and environment flags into a provider name.
 */
package cylerel.shared.auth.token

import com.connection.util.BaseUtils
import cylerel.shared.R
import cylerel.shared.i18n.L
import cylerel.shared.persistent.Config
import java.io.Serializable
import java.util.Objects
import utils.NamedLogger
import utils.S

class OauthRegionProvider(
    val regionCode:String,   // matched against the region code of deep link params
    val regionCodeBackend:String,
    private val providerCode:String, // provider name prefix, like 'hsbc.au' for HSBC Australia
    val displayName:String   //Public visible, localised name
) : Serializable {

    companion object {
        private val m_log = NamedLogger("OauthDhRestAPI::provider")

         /**
          * NONE_REGION is the fallback result and is not in ALL_REGIONS, so a lookup never matches
          * it directly.
          */
         val NONE_REGION = OauthRegionProvider("NONE","", "",L.getString(R.string.HSBC_NO_REGION_SELECTED))
         val HSBC_UAE_REGION = OauthRegionProvider("UA", "uae", "hsbc", L.getString(R.string.HSBC_UNITED_ARAB_EMIRATES))
         val HSBC_AU_REGION = OauthRegionProvider("AU", "au", "hsbc.au", L.getString(R.string.HSBC_AUSTRALIA))

         val ALL_REGIONS: List<OauthRegionProvider> = arrayListOf<OauthRegionProvider>(HSBC_AU_REGION, HSBC_UAE_REGION)

        @JvmStatic
        fun findLocalRegionOrDefault(params: OauthDeepLinkParams?): OauthRegionProvider {
            // A null argument logs an error and yields NONE_REGION instead of throwing.
            val p = params ?: return NONE_REGION.also {
                m_log.err("findRegion params is NULL")
            }
            return findLocalRegion(p)
        }

        @JvmStatic
        fun findLocalRegionOrDefault(): OauthRegionProvider {
            // Wraps the region code currently held in Config in new params, so the result follows
            // whatever Config stores at call time.
            return findLocalRegion(OauthDeepLinkParams(Config.hsbcRegionCode()))
        }

        fun findLocalRegion(params: OauthDeepLinkParams?): OauthRegionProvider {
            if (params != null)
                // The first case-insensitive regionCode match wins, and the non-local return
                // leaves the function as soon as one is found.
                ALL_REGIONS.firstOrNull { S.equalsIgnoreCase(it.regionCode, params.regionCode) }.also { region->
                region?.let { return it }
            }
            return NONE_REGION
        }


    }

    fun isNoneRegion() = this == NONE_REGION

    /** Builds the oauth provider name for the given flow (SSO or not) and environment (prod or qa);
     * the UAE non-SSO provider name doesn't include providerCode
     */
    fun regionProvider(sso: Boolean, prod:Boolean):String {
        if (equals(HSBC_UAE_REGION) && !sso) {
            return if(prod) "hsbc-prod" else "hsbc-qa"
        }
        // Example: the AU region with sso=true and prod=false gives its providerCode followed by
        // "-qa-sso".
        val result = String.format(if(sso) {
            if(prod) "%s-prod-sso" else "%s-qa-sso"
        } else {
            if(prod) "%s-prod-a2a" else "%s-qa-a2a"
        }, providerCode)
        return result
    }


    override fun equals(other: Any?): Boolean {
        // Identity is regionCode alone, so a deserialized copy equals its companion constant, and
        // isNoneRegion depends on this through ==.
        return other is  OauthRegionProvider && BaseUtils.equals(regionCode, other.regionCode)
    }

    override fun hashCode(): Int {
        return Objects.hash(regionCode)
    }

    override fun toString(): String {
        return "code:$regionCode, displayName:$displayName, provider:$providerCode"
    }
}
