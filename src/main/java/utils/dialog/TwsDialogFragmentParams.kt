/*
 * Holds the parcelable inputs for a two-button dialog, with localized OK and Cancel labels as
 * defaults, plus factories for two preset warning dialogs. The view model reads an instance from
 * saved state to build its first view state, and uses id as the key when the dialog is suppressed.
 */
package utils.dialog

import android.os.Parcelable
import androidx.annotation.AttrRes
import cylerel.shared.R
import cylerel.shared.i18n.L
import kotlinx.parcelize.Parcelize

/**
 * Default label arguments are resolved through L when an instance is constructed, so the stored
 * strings follow the locale active at that moment.
 */
@Parcelize
data class TwsDialogFragmentParams(
    val id: String,
    val isSuppressible: Boolean = false,
    val dialogTitle: String,
    val desc: String? = null,
    val okText: String = L.getString(R.string.OK),
    val cancelText: String = L.getString(R.string.CANCEL),
    @AttrRes val alternativeOkColorAttr: Int? = null,
    val alternativeSuppressText: String? = null
) : Parcelable {
    companion object {
        /**
         * This preset is not suppressible, so its view model ignores the never-show-again
         * checkbox; the quantity preset below enables suppression and sets its own suppress text.
         */
        @JvmStatic
        fun createOcaCancelWarningDialogParams(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "216",
                dialogTitle = L.getString(R.string.OCA_CANCEL_WARNING_DIALOG_TITLE),
                desc = L.getString(R.string.OCA_CANCEL_WARNING_DIALOG_DESCRIPTION),
                okText = L.getString(R.string.CANCEL_ATTACHED_ORDERS),
                alternativeOkColorAttr = R.attr.bg_red,
                cancelText = L.getString(R.string.DO_NOT_CANCEL_SHORT)
            )

        fun createOcaCashQtyWarningDialogParams(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "217",
                isSuppressible = true,
                dialogTitle = L.getString(R.string.YOUR_ORDER_QUANTITY_IS_NOT_VALID),
                desc = L.getString(R.string.YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES),
                okText = L.getString(R.string.CONTINUE),
                alternativeSuppressText = L.getString(R.string.DO_NOT_DISPLAY_AGAIN)
            )
    }
}
