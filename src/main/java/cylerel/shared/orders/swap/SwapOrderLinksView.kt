package cylerel.shared.orders.swap

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import cylerel.shared.R
import cylerel.shared.i18n.L

/**
 * The links under a swap (or fund exchange) order: a tap on the legal disclosures link runs the
 * parent's callback.
 */
class SwapOrderLinksView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Sets the link's text for a swap or an exchange of funds and hands its tap to the parent.
     * The HSBC and white-label variants show the same link here.
     */
    fun initFromParent(isMFundExchange: Boolean, hsbcUi: Boolean, whiteLabeled: Boolean, onLegalDisclosures: () -> Unit) {
        removeAllViews()
        val link = TextView(context)
        link.text = L.getString(if (isMFundExchange) R.string.SWAP_EXCHANGE_LEGAL_DISCLOSURES else R.string.SWAP_LEGAL_DISCLOSURES)
        link.setOnClickListener { onLegalDisclosures() }
        addView(link)
    }
}
