/*
 * Gson-mapped account data; both fields are nullable and default to null.
 */
package orders

import com.google.gson.annotations.SerializedName

data class AccountRelatedInfo(
    @SerializedName("is_cash_acct")
    val isCashAccount: Boolean? = null,
    @SerializedName("keys")
    val accountRelatedDataKeys: List<AccountRelatedDataPair>? = null
)
