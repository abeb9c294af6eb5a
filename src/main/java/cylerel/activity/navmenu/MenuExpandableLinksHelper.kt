package cylerel.activity.navmenu

import android.content.Context
import android.os.Bundle
import control.LinksCache
import cylerel.shared.activity.links.ILinksListProvider
import cylerel.shared.app.BaseTwsPlatform
import links.ILinksProcessor
import links.LinkData
import utils.S
import utils.SharedUtils

/**
 * Loads the server's links of one link type (the "cylerel.activity.links.linksType" argument)
 * for a menu section and tells the bound list to rebuild when they arrive. Links the server could
 * not resolve are left out.
 */
open class MenuExpandableLinksHelper {

    private var m_provider: ILinksListProvider? = null
    private var m_links: List<LinkData> = emptyList()
    private var m_linksLoaded = false

    /** Ids of the menu's own entries the section shows before the links; none by default. */
    open val staticItems: List<String> = emptyList()

    /**
     * Binds the list and requests the links of the type in args.
     */
    fun init(provider: ILinksListProvider, args: Bundle?) {
        m_provider = provider
        val linkType = args?.getString(LINKS_TYPE_EXTRA)
        if (linkType.isNullOrEmpty()) {
            S.err("MenuExpandableLinksHelper.init: no link type")
            return
        }
        LinksCache.instance().requestLinks(linkType, object : ILinksProcessor {
            override fun onLinks(links: MutableMap<String, MutableList<LinkData>>) {
                val received = (links[linkType] ?: emptyList<LinkData>()).filter { it.isSuccess }
                BaseTwsPlatform.invokeInUIThread {
                    m_links = received
                    m_linksLoaded = true
                    m_provider?.notifyChange()
                }
            }

            override fun fail(reason: String?) {
                S.err("MenuExpandableLinksHelper: links of $linkType failed: $reason")
            }
        })
    }

    /** Binds the list that shows the links. */
    fun onBind(provider: ILinksListProvider) {
        m_provider = provider
    }

    fun unbind() {
        m_provider = null
    }

    /** Whether the links have come, so the section lists them. */
    fun showDynamicLinks(): Boolean = m_linksLoaded

    fun adapterCount(): Int = m_links.size

    fun getItem(index: Int): LinkData = m_links[index]

    open fun openUrl(context: Context, linkData: LinkData) {
        SharedUtils.openUrl(linkData)
    }

    companion object {
        const val LINKS_TYPE_EXTRA = "cylerel.activity.links.linksType"
    }
}
