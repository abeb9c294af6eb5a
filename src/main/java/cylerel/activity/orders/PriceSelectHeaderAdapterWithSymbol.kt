/*
 * Adds a symbol line to the price-select header that combines the contract description with an
 * exchange label that includes overnight trading.
 */
package cylerel.activity.orders

import android.app.Activity
import android.view.View
import android.widget.TextView
import contract.ContractInfo
import control.Record
import cylerel.app.R
import cylerel.shared.activity.orders.PriceSelectHeaderAdapter
import cylerel.shared.util.BaseUIUtil

class PriceSelectHeaderAdapterWithSymbol(activity: Activity, root: View, clickListener: View.OnClickListener, isEnabled: Boolean, record: Record): PriceSelectHeaderAdapter(activity, root, clickListener, isEnabled, record) {
    @JvmField
    val m_symbol: TextView = root.findViewById(R.id.symbol)

    override fun update(rec: Record?) {
        // The base header updates first. A null record leaves the symbol text as it was.
        super.update(rec)
        rec?.let {
            val descr = ContractInfo.getDescription(rec)
            val exch: CharSequence = BaseUIUtil.getExchangeForDisplayWithOvernightTrading(m_symbol.context, rec)
            m_symbol.text = BaseUIUtil.getDescriptionExchangeForDisplay(descr, exch)
        }
    }
}
