/*
 * Draws one straight line between two points. Each point is given in XML as a percentage of the
 * view's width and height. Attributes are read once at construction and set up the stroke paint.
 * When the size changes, the percentages become pixel coordinates in a cached path, mirrored
 * horizontally in RTL if asked. onDraw only strokes that path.
 */
package cylerel.shared.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import cylerel.shared.R
import cylerel.shared.util.BaseUIUtil
import kotlin.math.max
import kotlin.properties.Delegates

class TwsCustomLineView(context: Context, attrs: AttributeSet?): View(context, attrs) {
    private val m_paint = Paint()
    /**
     * notNull delegates throw if read before being set. initializeParameters runs from init and
     * assigns all of them before any size change or draw.
     */
    private var m_point1WidthPercent: Float by Delegates.notNull()
    private var m_point1HeightPercent: Float by Delegates.notNull()
    private var m_point2WidthPercent: Float by Delegates.notNull()
    private var m_point2HeightPercent: Float by Delegates.notNull()
    private var m_isAutoMirrored: Boolean by Delegates.notNull()
    private val m_path = Path()

    init {
        initializeParameters(context, attrs)
    }

    @SuppressLint("ResourceAsColor")
    fun initializeParameters(context: Context, attrs: AttributeSet?) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TwsCustomLineView)
        try {
            val lineColor = a.getColor(R.styleable.TwsCustomLineView_line_color, BaseUIUtil.getColorFromTheme(context, R.attr.borders))
            val lineWidth = a.getDimension(R.styleable.TwsCustomLineView_line_width, BaseUIUtil.convertDpToPx(1).toFloat())

            // With the defaults the line runs from the bottom-left corner (0%, 100%) to the
            // top-right corner (100%, 0%).
            m_point1WidthPercent = a.getFloat(R.styleable.TwsCustomLineView_point_1_width_percent, 0.0f)
            m_point1HeightPercent = a.getFloat(R.styleable.TwsCustomLineView_point_1_height_percent, 100.0f)
            m_point2WidthPercent = a.getFloat(R.styleable.TwsCustomLineView_point_2_width_percent, 100.0f)
            m_point2HeightPercent = a.getFloat(R.styleable.TwsCustomLineView_point_2_height_percent, 0.0f)
            m_isAutoMirrored = a.getBoolean(R.styleable.TwsCustomLineView_is_auto_mirrored, false)

            m_paint.color = lineColor
            m_paint.strokeWidth = lineWidth
            m_paint.style = Paint.Style.STROKE
        } finally {
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize returns the 24dp default, or the larger suggested minimum, when
        // unconstrained. It is capped by an AT_MOST limit and replaced by an EXACTLY size.
        val defaultSize = BaseUIUtil.convertDpToPx(24)
        val desiredWidth = max(defaultSize, suggestedMinimumWidth)
        val desiredHeight = max(defaultSize, suggestedMinimumHeight)

        val viewWidth = resolveSize(desiredWidth, widthMeasureSpec)
        val viewHeight = resolveSize(desiredHeight, heightMeasureSpec)

        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Percentages are clamped to 0–100 before scaling. For example, a width of 200 px with a
        // point at 25% gives x = 50.
        var startX = w * m_point1WidthPercent.coerceIn(0f, 100f) / 100f
        var startY = h * m_point1HeightPercent.coerceIn(0f, 100f) / 100f
        var endX = w * m_point2WidthPercent.coerceIn(0f, 100f) / 100f
        var endY = h * m_point2HeightPercent.coerceIn(0f, 100f) / 100f

        // Mirroring reflects x across the view. A start at x = 50 in a 200 px view moves to 150,
        // and y stays the same.
        if (BaseUIUtil.isInRtl() && m_isAutoMirrored) {
            startX = w - startX
            endX = w - endX
        }

        // Without the reset, each size change would add another segment to the old path.
        m_path.reset()

        m_path.moveTo(startX, startY)
        m_path.lineTo(endX, endY)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(m_path, m_paint)
    }
}
