package cylerel.activity.navmenu

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cylerel.shared.util.LinksUtils

import links.ILinksProcessor
import links.LinkData

/**
 * Sets up the menu item only when the links of the given type contain the given id;
 * hides the container when the links request fails.
 */

class SetupItemLinksProcessor(
    private val linkType: String,
    private val linkId: String,
    private val adapter: NavMenuItemsAdapter,
    private val container: ViewGroup,
    private val icon: ImageView,
    private val label: TextView,
    private val menuItem: MenuItemDataHolder) : ILinksProcessor {

    override fun onLinks(linksMap: MutableMap<String, MutableList<LinkData>>) {
        // A missing entry for linkType leaves the item untouched rather than hiding it.
        val linkedEntities = linksMap[linkType] as List<LinkData>?
        if (linkedEntities != null) {
            // The item is set up only when the list contains linkId.
            if (LinksUtils.linksListContainsId(linkedEntities, linkId)) {
                adapter.setupItem2(container, icon, label, menuItem)
            }
        }
    }

    /**
     * Only a failed request hides the container; a non-matching result keeps it as it is.
     */
    override fun fail(s: String?) {
        container.visibility = View.GONE
    }
}
