/*
 * Wraps a fragment as a one-argument function. Calling invoke with a PreCreatedDateRange forwards
 * it to that fragment's onItemSelected, so the fragment's handler can be passed where a function
 * value is expected.
 */
package cylerel.activity.trades.dateselect

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the fragment's onItemSelected
class OnItemSelectedReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        DateSelectBottomSheetDialogFragment::class.java,
        "onItemSelected",
        "onItemSelected(Lhandytrader/activity/trades/dateselect/DateSelectBottomSheetDialogFragment\$PreCreatedDateRange;)V",
        0
    ),
    (DateSelectBottomSheetDialogFragment.PreCreatedDateRange) -> Any? {

    /**
     * The constructor's receiver must be the fragment, or this cast throws ClassCastException. The
     * Unit result satisfies the declared Any? return type.
     */
    override fun invoke(p0: DateSelectBottomSheetDialogFragment.PreCreatedDateRange) {
        (boundReceiver as DateSelectBottomSheetDialogFragment).onItemSelected(p0)
    }
}
