package cylerel.activity.navmenu

import cylerel.ibkey.model.debitcard.CardItem

/**
 * The debit cards entry of the legacy menu, with the user's cards.
 */
class MenuItemDebitCardHolder(title: String?, icon: Int, val cards: List<CardItem>) : MenuItemDataHolder(title, icon = icon)
