/*
 * Carries one order's fields across a Parcel so the unsupported-order sheet can receive them, and
 * formats the order's placement time for display. writeToParcel and CREATOR.createFromParcel must
 * agree field by field: twelve values in constructor order, with the boolean sent as an int.
 * createOrderData is a factory callable from Java that passes its arguments unchanged to the
 * constructor.
 */
package cylerel.impact.transactionhistory

import android.os.Parcel
import android.os.Parcelable

import cylerel.impact.contractdetails3.components.ImpactContractOrderViewHolder

import java.util.Date

/**
 * The order that the unsupported-order sheet shows, as it travels in the sheet's arguments: the
 * order's id, account and status, its contract, and the time it was placed (epoch millis).
 */
class UnsupportedOrderData(
    val orderId: Long,
    val conidEx: String?,
    val secType: String?,
    val symbol: String?,
    val description1: String?,
    val description2: String?,
    val description4: String?,
    val orderAccount: String?,
    val impactPrimaryDescription: String?,
    val time: Long,
    val status: String?,
    val isEventTrader: Boolean
) : Parcelable {

    /** The order's date and time as the Impact order rows show them. */
    fun formattedTime(): String {
        // The value is epoch millis, so 0 formats as the epoch instant rather than as a missing
        // time; the date and the time are formatted separately and joined by one space.
        val date = Date(time)
        return ImpactContractOrderViewHolder.DATE_FORMATTER.format(date) + " " + ImpactContractOrderViewHolder.TIME_FORMATTER.format(date)
    }

    override fun describeContents(): Int = 0

    /**
     * This sequence is the wire format, so a null string is written as null and readString returns
     * it as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(orderId)
        dest.writeString(conidEx)
        dest.writeString(secType)
        dest.writeString(symbol)
        dest.writeString(description1)
        dest.writeString(description2)
        dest.writeString(description4)
        dest.writeString(orderAccount)
        dest.writeString(impactPrimaryDescription)
        dest.writeLong(time)
        dest.writeString(status)
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(if (isEventTrader) 1 else 0)
    }

    companion object {
        /**
         * Lets Java call UnsupportedOrderData.createOrderData(...) directly, without going through
         * Companion.
         */
        @JvmStatic
        fun createOrderData(orderId: Long, conidEx: String?, secType: String?, symbol: String?, description1: String?,
                            description2: String?, description4: String?, orderAccount: String?,
                            impactPrimaryDescription: String?, time: Long, status: String?, isEventTrader: Boolean) =
            UnsupportedOrderData(orderId, conidEx, secType, symbol, description1, description2, description4,
                orderAccount, impactPrimaryDescription, time, status, isEventTrader)

        @JvmField
        val CREATOR = object : Parcelable.Creator<UnsupportedOrderData> {
            // Kotlin evaluates arguments left to right, so each read takes the next value in
            // writeToParcel's order; reordering either side shifts every later field.
            override fun createFromParcel(p: Parcel) = UnsupportedOrderData(p.readLong(), p.readString(), p.readString(),
                p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readString(),
                p.readLong(), p.readString(), p.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<UnsupportedOrderData>(size)
        }
    }
}
