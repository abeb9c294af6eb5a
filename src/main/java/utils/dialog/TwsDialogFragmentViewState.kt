/*
 * Snapshot rendered by the dialog; only the dismiss event is mutable, and the view model clears it
 * in place.
 */
package utils.dialog

import androidx.annotation.AttrRes

internal data class TwsDialogFragmentViewState(
    val isNeverShowAgainChecked: Boolean,
    val isSuppressible: Boolean,
    val title: String,
    val desc: String?,
    val okText: String,
    val cancelText: String,
    @AttrRes val alternativeOkColorAttr: Int?,
    var dismissTwsDialogEvent: DismissTwsDialogEvent?,
    val alternativeSuppressText: String?
)
