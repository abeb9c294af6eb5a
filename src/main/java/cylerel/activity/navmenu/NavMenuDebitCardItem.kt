package cylerel.activity.navmenu

import cylerel.ibkey.model.debitcard.CardItem

/**
 * Represents a debit card in the navigation menu
 */
class NavMenuDebitCardItem(card: CardItem, override val type: NavMenuItem.Type = NavMenuItem.Type.DEBIT_CARD) : CardItem(card), NavMenuItem {
    /**
     * A debit card entry is a leaf that reports its children as null, not as an empty list.
     */
    override fun getChildren(): List<*>? {
        return null
    }

    override fun getChildCount(): Int {
        return 0
    }
}
