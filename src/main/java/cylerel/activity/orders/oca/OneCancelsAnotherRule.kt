/*
 * Maps the list under the "sc" key of a rules payload through Gson, and the list is read-only
 * outside the class. Equality and hashing follow that list, where a null list matches only another
 * null list and hashes as 0.
 */
package cylerel.activity.orders.oca

import com.google.gson.annotations.SerializedName

class OneCancelsAnotherRule {
    @SerializedName("sc")
    var secTypeRestrictionList: List<String>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OneCancelsAnotherRule) return false

        if (secTypeRestrictionList != other.secTypeRestrictionList) return false

        return true
    }

    override fun hashCode(): Int {
        return secTypeRestrictionList?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "OneCancelsAnotherRule(secTypeRestrictionList=$secTypeRestrictionList)"
    }
}
