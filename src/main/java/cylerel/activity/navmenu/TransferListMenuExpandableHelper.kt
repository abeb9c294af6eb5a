package cylerel.activity.navmenu

/**
 * The links of the legacy menu's Transfer & Pay section; with showIbKeyItem the section starts
 * with the IB Key banking entry, where the menu has one there.
 */
class TransferListMenuExpandableHelper(private val m_showIbKeyItem: Boolean) : MenuExpandableLinksHelper() {
    override val staticItems: List<String>
        get() = if (m_showIbKeyItem && TwsMenuItemProvider.hasIbKeyItemInTransferPay()) listOf("IBKEY_BANKING") else emptyList()
}
