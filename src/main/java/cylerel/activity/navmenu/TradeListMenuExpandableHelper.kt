package cylerel.activity.navmenu

/**
 * The links of the legacy menu's Trade section.
 */
class TradeListMenuExpandableHelper : MenuExpandableLinksHelper()
