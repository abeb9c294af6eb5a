/*
 * Maps the "OCA" key of a rules payload through Gson to a nested OneCancelsAnotherRule. Equality,
 * hashing and toString all depend only on that nested rule, and a null rule hashes as 0.
 */
package cylerel.activity.orders.oca

import com.google.gson.annotations.SerializedName

class OneCancelsAnotherRules {
    @SerializedName("OCA")
    var oneCancelsAnotherRule: OneCancelsAnotherRule? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OneCancelsAnotherRules) return false

        if (oneCancelsAnotherRule != other.oneCancelsAnotherRule) return false

        return true
    }

    override fun hashCode(): Int {
        return oneCancelsAnotherRule?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "OneCancelsAnotherRules(oneCancelsAnotherRule=$oneCancelsAnotherRule)"
    }
}
