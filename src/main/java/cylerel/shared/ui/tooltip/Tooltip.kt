/*
 * Shows inflated content inside a padded, rounded bubble that sits in a full-size overlay view,
 * which show() adds to a container and place() positions next to the anchor once the overlay has a
 * size. show, update, dismiss and cancel step through State and share the container and anchor
 * fields. place() reads those fields and does nothing unless the state is SHOWING. The overlay
 * also draws the dimming around highlightRect and turns outside touches into a dismiss.
 */
package cylerel.shared.ui.tooltip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cylerel.shared.util.BaseUIUtil

/**
 * A bubble pointing at an anchor view, drawn in an overlay over the screen's content. With
 * gravity TOP it sits above the anchor, otherwise below; the horizontal gravity aligns it with the
 * anchor's start, end or centre.
 */
open class Tooltip(
    context: Context,
    contentLayoutId: Int,
    arrowDrawableId: Int?,
    backgroundColor: Int,
    gravity: Int,
    alignArrow: Boolean,
    textColor: Int?,
    windowTouchModal: Boolean,
    borderColor: Int?
) {
    /**
     * NOT_SHOWN holds only before the first show. remove() leaves DISMISSED, and show() refuses
     * only SHOWING, so a dismissed tooltip can be shown again.
     */
    enum class State { NOT_SHOWN, SHOWING, DISMISSED }

    companion object {
        /** Room between the bubble and the anchor, where the arrow is drawn, in pixels. */
        val ARROW_HEIGHT: Int
            get() = BaseUIUtil.convertDpToPx(8)

        /**
         * Space kept between the bubble and the overlay's left and right edges.
         */
        private val MARGIN: Int
            get() = BaseUIUtil.convertDpToPx(8)
    }

    private val m_gravity: Int = gravity
    private val m_alignArrow: Boolean = alignArrow
    private val m_windowTouchModal: Boolean = windowTouchModal
    /**
     * Inflated without a parent, so the layout's root keeps none of its layout_ parameters; the
     * bubble wraps it.
     */
    private val m_content: View = LayoutInflater.from(context).inflate(contentLayoutId, null, false)
    private val m_bubble: FrameLayout = FrameLayout(context)
    /**
     * Exists only when a drawable id is given; otherwise place() skips all arrow work.
     */
    private val m_arrow: ImageView? = arrowDrawableId?.let { id -> ImageView(context).apply { setImageResource(id) } }
    private val m_overlay: Overlay = Overlay(context)
    private var m_container: ViewGroup? = null
    private var m_anchor: View? = null
    private var m_state: State = State.NOT_SHOWN
    private var m_dismissRunnable: Runnable? = null

    init {
        // Recolours every TextView in the content tree before the content joins the bubble.
        textColor?.let { applyTextColor(m_content, it) }
        val padding = BaseUIUtil.convertDpToPx(12)
        m_bubble.setPadding(padding, padding, padding, padding)
        m_bubble.background = GradientDrawable().apply {
            cornerRadius = BaseUIUtil.convertDpToPx(8).toFloat()
            setColor(backgroundColor)
            borderColor?.let { setStroke(BaseUIUtil.convertDpToPx(1), it) }
        }
        m_bubble.addView(m_content)
        // Bubble and arrow are overlay children placed later by leftMargin and topMargin.
        m_overlay.addView(m_bubble, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        m_arrow?.let { m_overlay.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    }

    /** The inflated content of the bubble. */
    fun view(): View = m_content

    fun gravity(): Int = m_gravity

    fun state(): State = m_state

    /** Runs when the tooltip is dismissed (not when it is cancelled). */
    fun dismissRunnable(runnable: Runnable?) {
        m_dismissRunnable = runnable
    }

    /**
     * The part of the screen left clear of the dimming around the tooltip, in window coordinates;
     * null for no dimming.
     */
    open fun highlightRect(anchor: View): Rect? = null

    open fun allowDismissByOutSideTouch(): Boolean = true

    /** Adds the tooltip over the container (the screen's content view), pointing at the anchor. */
    fun show(container: ViewGroup, anchor: View) {
        if (m_state == State.SHOWING) {
            return
        }
        m_container = container
        m_anchor = anchor
        container.addView(m_overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        m_state = State.SHOWING
        // Posted because the overlay has no width until the container lays it out; the overlay's
        // onLayout posts place() again when its bounds change.
        m_overlay.post { place() }
    }

    /** Moves a showing tooltip to the anchor's current position. */
    fun update(container: ViewGroup, anchor: View) {
        if (m_state != State.SHOWING) {
            return
        }
        // A view has only one parent, so the old container gives up the overlay before the new one
        // takes it.
        if (container !== m_container) {
            m_container?.removeView(m_overlay)
            container.addView(m_overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            m_container = container
        }
        m_anchor = anchor
        m_overlay.post { place() }
    }

    fun dismiss() {
        if (remove()) {
            m_dismissRunnable?.run()
        }
    }

    /** Removes the tooltip without running the dismiss runnable. */
    fun cancel() {
        remove()
    }

    private fun remove(): Boolean {
        if (m_state != State.SHOWING) {
            return false
        }
        // Returns true only on the first call after show, so dismiss() runs its runnable at most
        // once per showing.
        m_state = State.DISMISSED
        m_container?.removeView(m_overlay)
        m_container = null
        m_anchor = null
        return true
    }

    private fun place() {
        val anchor = m_anchor ?: return
        if (m_state != State.SHOWING || m_overlay.width == 0) {
            return
        }
        val overlayLocation = IntArray(2)
        m_overlay.getLocationInWindow(overlayLocation)
        val anchorLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)
        // Anchor rectangle in overlay coordinates: anchor window position minus overlay window
        // position. An anchor at (300, 500) with the overlay at (0, 80) gives top-left (300, 420).
        val anchorRect = Rect(anchorLocation[0] - overlayLocation[0], anchorLocation[1] - overlayLocation[1], 0, 0)
        anchorRect.right = anchorRect.left + anchor.width
        anchorRect.bottom = anchorRect.top + anchor.height

        val margin = MARGIN
        // Width capped at the overlay width less both margins; height unbounded.
        m_bubble.measure(
            View.MeasureSpec.makeMeasureSpec(m_overlay.width - 2 * margin, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val width = m_bubble.measuredWidth
        val height = m_bubble.measuredHeight
        // Absolute gravity turns START and END into LEFT or RIGHT by layout direction, so START in
        // RTL aligns the bubble with the anchor's right edge.
        val horizontal = Gravity.getAbsoluteGravity(m_gravity, m_overlay.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        // Overlay 1080 wide, margin 24, bubble 400, anchor centre 1000: centred x is 800, clamped
        // to 1080 - 24 - 400 = 656. maxOf keeps the upper bound at least margin when the bubble is
        // wider than the room.
        val x = when (horizontal) {
            Gravity.LEFT -> anchorRect.left
            Gravity.RIGHT -> anchorRect.right - width
            else -> anchorRect.centerX() - width / 2
        }.coerceIn(margin, maxOf(margin, m_overlay.width - margin - width))
        // Only TOP places it above; every other vertical gravity, none included, places it below.
        val above = (m_gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
        val y = if (above) anchorRect.top - ARROW_HEIGHT - height else anchorRect.bottom + ARROW_HEIGHT
        m_bubble.layoutParams = FrameLayout.LayoutParams(width, height).apply {
            leftMargin = x
            topMargin = y
        }

        m_arrow?.let { arrow ->
            arrow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // With alignArrow the arrow points at the anchor's centre even when clamping moved the
            // bubble off it.
            val arrowCenter = if (m_alignArrow) anchorRect.centerX() else x + width / 2
            // Turned half round below the anchor, so one drawable faces the anchor from either
            // side.
            arrow.rotation = if (above) 0f else 180f
            arrow.layoutParams = FrameLayout.LayoutParams(arrow.measuredWidth, ARROW_HEIGHT).apply {
                leftMargin = arrowCenter - arrow.measuredWidth / 2
                // Either way the arrow fills the ARROW_HEIGHT gap between bubble and anchor.
                topMargin = if (above) y + height else anchorRect.bottom
            }
        }

        // highlightRect gives window coordinates; the offset converts them to the overlay's own,
        // which onDraw uses.
        m_overlay.m_highlight = highlightRect(anchor)?.apply { offset(-overlayLocation[0], -overlayLocation[1]) }
        m_overlay.invalidate()
    }

    private fun applyTextColor(view: View, color: Int) {
        if (view is TextView) {
            view.setTextColor(color)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyTextColor(view.getChildAt(i), color)
            }
        }
    }

    /**
     * Covers the container: dims all but the highlight, and handles touches outside the bubble.
     */
    private inner class Overlay(context: Context) : FrameLayout(context) {
        var m_highlight: Rect? = null
        /**
         * Black at alpha 128 of 255, half dimming.
         */
        private val m_scrimPaint = Paint().apply { color = Color.argb(128, 0, 0, 0) }

        init {
            // Without this a FrameLayout skips onDraw and the scrim is never painted.
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Bands above and below span the full width; the two side pieces fill between them,
            // leaving the highlight clear.
            val highlight = m_highlight ?: return
            val w = width.toFloat()
            val h = height.toFloat()
            canvas.drawRect(0f, 0f, w, highlight.top.toFloat(), m_scrimPaint)
            canvas.drawRect(0f, highlight.bottom.toFloat(), w, h, m_scrimPaint)
            canvas.drawRect(0f, highlight.top.toFloat(), highlight.left.toFloat(), highlight.bottom.toFloat(), m_scrimPaint)
            canvas.drawRect(highlight.right.toFloat(), highlight.top.toFloat(), w, highlight.bottom.toFloat(), m_scrimPaint)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            if (changed) {
                post { place() }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Bubble bounds and event coordinates are both in overlay coordinates.
            val inBubble = event.x >= m_bubble.left && event.x < m_bubble.right &&
                event.y >= m_bubble.top && event.y < m_bubble.bottom
            if (inBubble) {
                // Touches on the bubble that its content leaves are swallowed and never dismiss.
                return true
            }
            if (event.actionMasked == MotionEvent.ACTION_DOWN && allowDismissByOutSideTouch()) {
                // Posted so the overlay is not removed from its parent while it is still
                // dispatching this event.
                post { dismiss() }
            }
            // False lets the container offer the touch to views beneath the overlay; true swallows
            // it.
            return m_windowTouchModal
        }
    }
}
