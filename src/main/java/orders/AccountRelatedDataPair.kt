package orders

import com.google.gson.annotations.SerializedName

/**
 * One value of the account related data: its key and value.
 */
data class AccountRelatedDataPair(
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("value")
    val value: String? = null
)
