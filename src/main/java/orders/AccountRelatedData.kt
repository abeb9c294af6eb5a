package orders

import account.AccountAnnotateData

/**
 * Account related data of an account as the server sent it: the values by key (BuyingPower,
 * AvailableFunds...), whether it is a cash account and its available cash.
 */
data class AccountRelatedData(
    val requestedAccount: String?,
    val accountRelatedDataMap: Map<String, String>?,
    val isCashAccount: Boolean? = null,
    val annotateData: AccountAnnotateData? = null,
    val availableCashBalance: String? = null,
    val isAvailableCashEstimated: Boolean? = null,
)
