/*
 * Lists the statements and tax links as flat preferences with no category header, and wires each
 * one to open its link through the shared link helper.
 */
package cylerel.activity.navmenu.accountmenu

import cylerel.activity.navmenu.MenuExpandableLinksHelper
import cylerel.app.R
import cylerel.shared.activity.config.SettingsBuilder
import cylerel.shared.activity.configmenu.IPageConfigurable
import java.util.ArrayList
import links.LinkType

class AccountMenuStatementsTaxFragment : AccountMenuSubFragment(), IPageConfigurable {

    /**
     * The feedback permission doubles as the signal for whether config items exist.
     */
    override fun configItemsPresent(): Boolean {
        return allowFeedback()
    }

    override fun linksType() = LinkType.STATEMENTS_AND_TAX.linkType()
    override fun helper() = MenuExpandableLinksHelper()

    override fun addPreferencesImpl(prefList: ArrayList<SettingsBuilder.PrefHolder>) {
        val statementsAndTaxItems = ArrayList<SettingsBuilder.PrefHolder>()
        addItemsFromLinks(statementsAndTaxItems)
        // Items go straight to the top level, unlike the help screen, which nests its links under
        // a category.
        for (item in statementsAndTaxItems) {
            prefList.add(item)
        }
    }

    override fun setClickListeners() {
        setClicksFromLinks()
    }

    override fun layoutResId(): Int {
        return R.layout.simple_setting_fragment
    }
}
