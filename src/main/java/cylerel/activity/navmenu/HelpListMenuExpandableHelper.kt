package cylerel.activity.navmenu

/**
 * The links of the help section (the help and about links of the account menu).
 */
class HelpListMenuExpandableHelper : MenuExpandableLinksHelper()
