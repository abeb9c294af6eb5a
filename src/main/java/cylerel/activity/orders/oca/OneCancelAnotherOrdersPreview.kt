/*
 * A Gson model for an OCA orders preview. Equality, hashing and text form depend only on the
 * orders list.
 */
package cylerel.activity.orders.oca

import com.google.gson.annotations.SerializedName

class OneCancelAnotherOrdersPreview {
    @SerializedName("orders")
    val orders: List<OneCancelsAnotherOrderDescription?> = emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is OneCancelAnotherOrdersPreview) return false

        if (orders != other.orders) return false

        return true
    }

    override fun hashCode(): Int {
        return orders.hashCode()
    }

    override fun toString(): String {
        return "OneCancelAnotherOrdersPreview(orders=$orders)"
    }
}
