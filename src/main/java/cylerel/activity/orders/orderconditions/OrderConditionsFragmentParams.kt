package cylerel.activity.orders.orderconditions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the order conditions screen needs from the order ticket: the current conditions and the
 * order rules (both JSON), the order's state and the order types it supports. Parcelable so it
 * travels in the start intent.
 */
@Parcelize
data class OrderConditionsFragmentParams(
    val jsonConditionsPayload: String?,
    val orderRulesPayload: String,
    val forCancelAlgoStatus: Boolean,
    val allowExtHoursStatus: Boolean,
    val tif: String,
    val readOnly: Boolean,
    val isEditMode: Boolean,
    val accountId: String,
    val currentOrderConId: String?,
    val supportedOrderTypeDisplayNames: List<String>
) : Parcelable
