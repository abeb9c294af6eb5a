package cylerel.shared.activity.orders

import android.app.Activity
import android.view.View
import orders.OrderRulesType

/**
 * A row of the order ticket that is not a plain parameter editor (the OCA group, the order
 * conditions, the iBot row): it holds a value, tells the ticket when the value changes through
 * the rows' callback, and shows or hides its row.
 */
open class SimpleController @JvmOverloads constructor(
    open val row: View,
    private val activity: Activity?,
    private var callback: AOrderParamItem.OrderChangeCallback? = null
) {
    private var value: Any? = null
    private var changedByUser = false

    fun activity(): Activity? = activity

    /** The ticket's row callback; one that does nothing until the ticket sets its own. */
    fun callback(): AOrderParamItem.OrderChangeCallback =
        callback ?: AOrderParamItem.OrderChangeCallback { _, _ -> }

    fun callback(callback: AOrderParamItem.OrderChangeCallback?) {
        this.callback = callback
    }

    /** Called when the ticket's data changed; the row redraws itself. */
    open fun update(o: Any?) {
        checkVisibility()
    }

    /** Shows or hides the row as the current rules and order allow. */
    open fun checkVisibility() {}

    open fun setContainerVisible(visible: Boolean) {
        row.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun getValue(): Any? = value

    fun currentValue(): Any? = value

    fun setValue(value: Any?) {
        this.value = value
    }

    open fun changedByUser(): Boolean = changedByUser

    /** Whether the value was set by the user, as seen by new rules of the given kind. */
    open fun changedByUser(from: OrderRulesType?): Boolean = changedByUser()

    fun changedByUser(changed: Boolean) {
        changedByUser = changed
    }

    /** Whether the user changed the value (the row shows it so). */
    fun changed(): Boolean = changedByUser()

    /** Shows the row's label in the error colour while its value can't be sent. */
    open fun applyRowLabelInvalidDecoration() {
        val label = row.findViewById<android.widget.TextView>(cylerel.shared.R.id.RowLabel) ?: return
        label.setTextColor(if (errorIfInvalid() == null) android.graphics.Color.BLACK else android.graphics.Color.RED)
    }

    open fun isValidValue(currentValue: String?): Boolean = true

    /** The message shown when the value can't be sent, or null. */
    open fun errorIfInvalid(): String? = null

    /** Whether the row is checked again just before the order is sent. */
    open fun verifyOnTransmit(): Boolean = false

    /** Whether the row takes the order ticket's padding. */
    open fun useOePadding(): Boolean = true
}
