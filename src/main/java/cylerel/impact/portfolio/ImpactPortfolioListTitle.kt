/*
 * Inflates the list title layout into the given stub and sets its text: the swap-holdings string
 * for a single-account setup, otherwise the multi-account title. The layout is set before inflate,
 * and the info icon is exposed for callers.
 */
package cylerel.impact.portfolio

import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import control.Control

import cylerel.app.R

class ImpactPortfolioListTitle(container: ViewStub) {
    val infoIcon: ImageView

    init {
        container.layoutResource = R.layout.impact_portfolio_list_title
        container.inflate().let { inflated ->
            (inflated.findViewById<TextView>(R.id.list_title)).apply {
                setText(if (Control.instance().allocatDataHolder().singleAccountSetup())
                    R.string.IMPACT_SWAP_HOLDINGS
                else R.string.IMPACT_PORTFOLIO_LISTTITLE_MULTIACCOUNT)
            }
            infoIcon = inflated.findViewById(R.id.info_icon)
        }
    }
}
