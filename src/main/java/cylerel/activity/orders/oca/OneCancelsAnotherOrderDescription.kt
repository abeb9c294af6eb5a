/*
 * Holds one entry of an order preview payload, filled by Gson from the "br_type", "desc" and
 * "prcs" keys and read-only outside the class. Equality and hashing compare all three fields,
 * where two nulls match and a null field hashes as 0.
 */
package cylerel.activity.orders.oca

import com.google.gson.annotations.SerializedName

class OneCancelsAnotherOrderDescription {
    /**
     * The subscription passes this to AttachedOrderType.getById to pick which order fields receive
     * desc and prcs.
     */
    @SerializedName("br_type")
    var bracketType: String? = null
        private set

    @SerializedName("desc")
    var desc: String? = null
        private set

    @SerializedName("prcs")
    var prcs: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OneCancelsAnotherOrderDescription) return false

        if (desc != other.desc) return false
        if (prcs != other.prcs) return false
        if (bracketType != other.bracketType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = desc?.hashCode() ?: 0
        result = 31 * result + (prcs?.hashCode() ?: 0)
        result = 31 * result + (bracketType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OneCancelsAnotherOrderDescription(desc=$desc, prcs=$prcs, bracketType=$bracketType)"
    }
}
