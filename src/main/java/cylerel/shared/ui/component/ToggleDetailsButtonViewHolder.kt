package cylerel.shared.ui.component

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cylerel.shared.R
import cylerel.shared.i18n.L

/**
 * The "show more / show less" button under a details section. The view is the button: a text
 * (toggle_details_text) and an arrow (toggle_details_arrow) that points down while the details are
 * hidden and up while they show.
 */
class ToggleDetailsButtonViewHolder(private val m_view: View, onClick: () -> Unit) {

    private val m_text: TextView? = m_view.findViewById(R.id.toggle_details_text)
    private val m_arrow: ImageView? = m_view.findViewById(R.id.toggle_details_arrow)

    init {
        m_view.setOnClickListener { onClick() }
    }

    /**
     * @param showMore true while the details are hidden, so the button offers to show them
     * @param animate whether the arrow turns with an animation
     */
    fun bind(showMore: Boolean, animate: Boolean) {
        m_text?.text = L.getString(if (showMore) R.string.SHOW_MORE else R.string.SHOW_LESS)
        val rotation = if (showMore) 0f else 180f
        m_arrow?.let {
            if (animate) {
                it.animate().rotation(rotation).start()
            } else {
                it.rotation = rotation
            }
        }
    }

    fun showHide(visible: Boolean) {
        m_view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
