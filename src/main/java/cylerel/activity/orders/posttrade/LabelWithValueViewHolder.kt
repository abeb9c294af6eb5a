/*
 * Shows one label and value pair in a row's tvLabel and tvValue views. The value is forced to
 * left-to-right text direction, and the label is set as given.
 */
package cylerel.activity.orders.posttrade

import android.view.View
import android.widget.TextView

import cylerel.app.R
import cylerel.shared.util.BaseUIUtil

internal class LabelWithValueViewHolder(private val view: View) {

    private val tvLabel: TextView = view.findViewById(R.id.tvLabel)
    private val tvValue: TextView = view.findViewById(R.id.tvValue)

    fun bind(
        label: String,
        value: String
    ) {
        tvLabel.text = label
        tvValue.text = BaseUIUtil.forceLTRTextDirection(value)
    }

}
