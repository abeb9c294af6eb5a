/*
 * Builds a modal intro tooltip showing one step's description, a skip label and a next button,
 * wired to the listeners carried in ImpactIntroData. The base Tooltip gets no arrow drawable, a
 * themed background and a themed border only under one feature flag. Outside touches do not
 * dismiss it, so the step's listeners are the user's way out.
 */
package cylerel.shared.ui.tooltip

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import control.AllowedFeatures
import cylerel.shared.R
import cylerel.shared.ui.ImpactIntroData
import cylerel.shared.util.BaseUIUtil

open class ImpactToolTip(
    context: Context,
    toolTipData: ImpactIntroData
) : Tooltip(
    context = context,
    contentLayoutId = R.layout.impact_tooltip,
    arrowDrawableId = null,
    backgroundColor = BaseUIUtil.getColorFromTheme(
        context,
        R.attr.tooltip_bg_color
    ),
    gravity = toolTipData.gravity,
    alignArrow = false,
    textColor = null,
    windowTouchModal = true,
    borderColor =  if (AllowedFeatures.useHsbcUi()) BaseUIUtil.getColorFromTheme(
        context,
        R.attr.impact_border
    ) else null
) {

    init {
        view().isClickable = true
        view().findViewById<TextView>(R.id.description).text = toolTipData.introDescription
        view().findViewById<TextView>(R.id.skip_intro).also {
            it.text = toolTipData.negativeLabel
            // On the last step the skip label is hidden, since nothing is left to skip.
            if (toolTipData.lastIntro) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    toolTipData.negativeClickListener?.invoke()
                }
            }
        }
        view().findViewById<Button>(R.id.next_intro).also {
            it.text = toolTipData.positiveLabel
            // The last step's button reuses the negative listener, so finishing and skipping share
            // one callback; a null listener makes the tap do nothing.
            if (toolTipData.lastIntro) {
                it.setOnClickListener { toolTipData.negativeClickListener?.invoke() }
            } else  {
                it.setOnClickListener { toolTipData.positiveClickLister?.invoke() }
            }
        }
    }

    override fun highlightRect(anchor: View): Rect {
        val highlightRect = Rect()
        anchor.getGlobalVisibleRect(highlightRect)
        // Only the vertical gravity bits are tested: TOP pushes the bottom edge down by
        // ARROW_HEIGHT, BOTTOM pulls the top edge up, and any other vertical gravity leaves the
        // anchor's visible rect unchanged.
        when (gravity() and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> {
                //prevents drawing highlight over arrow
                highlightRect.bottom = highlightRect.bottom + ARROW_HEIGHT
            }
            Gravity.BOTTOM -> {
                highlightRect.top = highlightRect.top - ARROW_HEIGHT
            }
        }
        return highlightRect
    }

    override fun allowDismissByOutSideTouch(): Boolean = false
}
