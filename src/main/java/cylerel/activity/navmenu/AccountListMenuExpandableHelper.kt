package cylerel.activity.navmenu

/**
 * The links of the legacy menu's Account Management section.
 */
class AccountListMenuExpandableHelper : MenuExpandableLinksHelper()
