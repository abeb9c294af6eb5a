package cylerel.activity.navmenu

/**
 * The debit cards section of the legacy drawer: it expands to one row per card.
 */
class NavMenuDebitCardHolder(holder: MenuItemDebitCardHolder) : NavMenuGeneralItem(NavMenuItem.Type.EXPANDABLE, holder) {
    init {
        holder.cards.forEach { m_childrenItems.add(NavMenuDebitCardItem(it)) }
    }
}
