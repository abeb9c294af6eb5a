package cylerel.shared.orders.preview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import cylerel.shared.R
import cylerel.shared.i18n.L

/**
 * The order part of the preview sheet: what the order is, then the amount, commission and total
 * of the server's preview.
 */
class OrderPreviewDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    /** A swap: the fund given up for the target fund. */
    fun displaySwapDetails(subscription: OrderPreviewSubscription) {
        display(L.getString(R.string.ORDER_PREVIEW_SWAP_OF, subscription.symbol), subscription)
    }

    /** An order: its description as the ticket made it, else the symbol. */
    fun displayOrderDetails(subscription: OrderPreviewSubscription) {
        display(subscription.orderData()?.orderDescription() ?: subscription.symbol, subscription)
    }

    private fun display(description: String?, subscription: OrderPreviewSubscription) {
        removeAllViews()
        addLine(description)
        val amount = subscription.orderPreview?.amount() ?: return
        addLine(L.getString(R.string.AMOUNT) + ": " + amount[0])
        addLine(L.getString(R.string.COMMISSION) + ": " + amount[1])
        addLine(L.getString(R.string.ORDER_PREVIEW_TOTAL) + ": " + amount[2])
    }

    private fun addLine(text: String?) {
        val line = TextView(context)
        line.text = text
        addView(line)
    }
}
