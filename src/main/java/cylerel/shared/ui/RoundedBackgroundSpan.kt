/*
 * Draws a text range over a filled rounded rectangle in place of its normal rendering, with its
 * own text color. getSize reports the measured text width, rounded to whole pixels, so layout
 * leaves that much room. draw measures again with the same paint for the rectangle's width and
 * fills the line from top to bottom.
 */
package cylerel.shared.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

class RoundedBackgroundSpan(private val m_foregroundColor: Int, private val m_backgroundColor: Int, private val m_cornerRadius: Float) : ReplacementSpan() {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val rect = RectF(x, top.toFloat(), x + measureText(paint, text, start, end), bottom.toFloat())
        // The passed paint is changed in place and is left holding the foreground color when draw
        // returns.
        paint.color = m_backgroundColor
        canvas.drawRoundRect(rect, m_cornerRadius, m_cornerRadius, paint)
        paint.color = m_foregroundColor
        canvas.drawText(text.toString(), start, end, x, y.toFloat(), paint)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return measureText(paint, text, start, end).roundToInt()
    }

    fun measureText(paint: Paint, text: CharSequence, start: Int, end: Int): Float {
        return paint.measureText(text, start, end)
    }
}
