/*
 * Time-in-force dropdown for order entry that adds one rule on top of TifDropDown: an OPG token is
 * rejected when the order is in a one-cancels-another group and is not the secondary order.
 * isRestrictedIfOcaGroup checks that rule against the holder's controller. isValidValue uses it to
 * filter values, errorIfInvalid turns it into a message, and verifyRestrictionWithOca shows the
 * same message in a dialog. Without a holder, the rule never applies.
 */
package cylerel.shared.activity.orders

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.connection.util.BaseUtils
import cylerel.shared.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.AlertDialogFragment
import orders.TimeInForce
import orders.TimeInForceToken

abstract class OeTifDropDown(
    @JvmField val m_holder: OrderEntryDataHolder?,
    provider: IActivityAndContentViewProvider?,
    list: ArrayList<*>?,
    dropdownView: View?,
    callback: AOrderParamItem.OrderChangeCallback?,
    templateKey: String?,
) : TifDropDown(provider, list, dropdownView, callback, templateKey) {

    /**
     * Routes the untyped override to the typed overload; a value that is not a TimeInForce fails
     * the cast.
     */
    override fun isValidValue(p0: Any?) = isValidValue(p0 as TimeInForce?)

    open fun isValidValue(timeInForce: TimeInForce?): Boolean {
        if (isRestrictedIfOcaGroup(timeInForce)) {
            return false
        }

        return super.isValidValue(timeInForce)
    }

    /**
     * The OCA message takes precedence over any error from the base class.
     */
    override fun errorIfInvalid(): String? {
        val timeInForce = getValue() as TimeInForce?
        if (timeInForce != null && isRestrictedIfOcaGroup(timeInForce)) {
            return String.format(
                L.getString(R.string.OCA_ORDERS_NOT_COMPATIBLE_WITH),
                timeInForce.token().displayName()
            )
        }

        return super.errorIfInvalid()
    }

    /**
     * Every condition must hold: a non-null value that TimeInForce.isInvalid accepts, a controller
     * that has a group, a holder that is not the secondary OCA order, and an OPG token. For
     * example, OPG on the primary order of a group gives true, while the same value on the
     * secondary order gives false.
     */
    open fun isRestrictedIfOcaGroup(timeInForce: TimeInForce?): Boolean {
        if (m_holder == null) {
            return false
        }

        val oneCancelsAnotherController = m_holder.oneCancelsAnotherController()
        return (timeInForce != null && !TimeInForce.isInvalid(timeInForce) && oneCancelsAnotherController != null &&
                oneCancelsAnotherController.hasGroup() && !m_holder.isOCASecondaryOrder && BaseUtils.equals(
            timeInForce.token(),
            TimeInForceToken.OPG
        ))
    }

    /**
     * Shows the message in a dialog with only an OK button; the provider's activity must be a
     * FragmentActivity for the cast to succeed.
     */
    open fun verifyRestrictionWithOca() {
        val timeInForce = getValue() as TimeInForce?
        if (timeInForce != null && isRestrictedIfOcaGroup(timeInForce)) {
            val dialog = AlertDialogFragment()

            dialog.arguments = AlertDialogFragment.createFragmentBundle(
                0,
                null,
                String.format(
                    L.getString(R.string.OCA_ORDERS_NOT_COMPATIBLE_WITH),
                    timeInForce.token().displayName()
                ),
                L.getString(R.string.OK),
                null
            )

            dialog.show((acvProvider().activity as FragmentActivity).supportFragmentManager, null)
        }
    }

    fun holder(): OrderEntryDataHolder? {
        return m_holder
    }
}
