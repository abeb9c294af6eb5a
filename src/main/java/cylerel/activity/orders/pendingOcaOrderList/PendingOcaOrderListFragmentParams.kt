/*
 * Carries the OCA group id, main order id and optional order account into the fragment through its
 * arguments Bundle. writeToParcel and createFromParcel must keep the same field order (string,
 * long, string), or values are read into the wrong fields.
 */
package cylerel.activity.orders.pendingOcaOrderList

import android.os.Parcel
import android.os.Parcelable

data class PendingOcaOrderListFragmentParams(
    val ocaGroupId: String,
    val mainOrderId: Long,
    val orderAccount: String?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ocaGroupId)
        out.writeLong(mainOrderId)
        out.writeString(orderAccount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PendingOcaOrderListFragmentParams> =
            object : Parcelable.Creator<PendingOcaOrderListFragmentParams> {
                // The first string is asserted non-null to match the non-null ocaGroupId, so a
                // parcel holding null there throws here.
                override fun createFromParcel(parcel: Parcel): PendingOcaOrderListFragmentParams {
                    return PendingOcaOrderListFragmentParams(
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<PendingOcaOrderListFragmentParams?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
