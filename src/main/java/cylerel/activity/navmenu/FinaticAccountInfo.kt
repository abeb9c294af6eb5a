package cylerel.activity.navmenu

/**
 * The account that the account chooser returned, by its id.
 */
class FinaticAccountInfo(val accountId: String?) {
    companion object {
        const val RESULT_KEY = "cylerel.activity.navmenu.FinaticAccountInfo.result"
        const val ACCOUNT_ID = "accountId"
    }
}
