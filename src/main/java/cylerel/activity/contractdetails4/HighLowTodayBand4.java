package cylerel.activity.contractdetails4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.connection.util.BaseUtils;

import cylerel.impact.contractdetails3.components.HighLowTodayBand;
import cylerel.shared.util.BaseUIUtil;

/**
 * Band that draws the min text at the left and the max text at the right below the band, with the
 * sides swapped in RTL.
 */
public class HighLowTodayBand4 extends HighLowTodayBand {
    public static final float HIGH_LOW_TEXT_HEIGHT = BaseUIUtil.density() * 15;
    public static final float HIGH_LOW_MIN_TEXT_GAP = BaseUIUtil.density() * 10;

    public TextPaint m_textPaint = new TextPaint();
    public CharSequence m_minValueText;
    public CharSequence m_maxValueText;

    public HighLowTodayBand4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The texts are drawn only when both are set; the band itself is always drawn by super.
        if (!BaseUtils.isNull(m_minValueText) && !BaseUtils.isNull(m_maxValueText)) {
            float w = getWidth();
            float h = getHeight();
            float offsetXMin;
            float offsetXMax;

            offsetXMin = hasGaps() ? RIGHT_LEFT_BAND_GAP : 0;
            offsetXMax = offsetXMin;

            m_textPaint.setAntiAlias(true);
            m_textPaint.setColor(labelColor());
            m_textPaint.setTextSize(HIGH_LOW_TEXT_HEIGHT);
            m_textPaint.setStyle(Paint.Style.FILL);

            float minWidth = m_textPaint.measureText(m_minValueText, 0, m_minValueText.length());
            float maxWidth = m_textPaint.measureText(m_maxValueText, 0, m_maxValueText.length());

            // When the texts, side offsets and minimum gap do not fit, the text size is scaled
            // down. For example, at density 1 with no offsets, widths 120 and 100 in w = 200: 190
            // / 220 gives a divider of about 1.158, so the size goes from 15 to about 12.95.
            if (minWidth + maxWidth + 2 * offsetXMin + HIGH_LOW_MIN_TEXT_GAP > w) {
                float widthWithoutGap = w - 2 * offsetXMin - HIGH_LOW_MIN_TEXT_GAP;
                float divider = (minWidth + maxWidth) / widthWithoutGap;
                m_textPaint.setTextSize(HIGH_LOW_TEXT_HEIGHT / divider);
                minWidth = m_textPaint.measureText(m_minValueText, 0, m_minValueText.length());
                maxWidth = m_textPaint.measureText(m_maxValueText, 0, m_maxValueText.length());
            }

            // The text line height is -ascent + descent because ascent is negative; the line sits
            // at the bottom, above BOTTOM_GAP when gaps are used.
            float startY = h - (-1.0f * m_textPaint.ascent() + m_textPaint.descent()) - (hasGaps() ? BOTTOM_GAP : 0);

            final StaticLayout.Builder builderMin = getStaticLayoutBuilderForText(
                    m_minValueText,
                    (int) minWidth,
                    m_textPaint);
            final StaticLayout.Builder builderMax = getStaticLayoutBuilderForText(
                    m_maxValueText,
                    (int) maxWidth,
                    m_textPaint);

            float textY = startY;
            if (BaseUIUtil.isInRtl()) {
                // Each translate is undone right after drawing so that super.onDraw gets an
                // untranslated canvas.
                canvas.translate(offsetXMax, textY);
                builderMax.build().draw(canvas);
                canvas.translate(-offsetXMax, -textY);

                // Right-aligns the min text, leaving offsetXMin to the edge.
                float minStartX = w - offsetXMin - minWidth;
                canvas.translate(minStartX, textY);
                builderMin.build().draw(canvas);
                canvas.translate(-minStartX, -textY);
            } else {
                canvas.translate(offsetXMin, textY);
                builderMin.build().draw(canvas);
                canvas.translate(-offsetXMin, -textY);

                float maxStartX = w - offsetXMax - maxWidth;
                canvas.translate(maxStartX, textY);
                builderMax.build().draw(canvas);
                canvas.translate(-maxStartX, -textY);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean suppressTopBubble() {
        // The top bubble is hidden only with arrow highlighting, and then when the bottom bubble
        // is off or there is no top bubble text.
        return highlightWithArrow() && (!showBottomBubble() || BaseUtils.isNull(topBubbleText()));
    }

    /**
     * Max and min values can not be represented as double numbers, so
     * width calculation relies on CharSequence within format used.
     *
     * @param minRange                min of range
     * @param minText                 min range as CharSequence
     * @param maxRange                max of range
     * @param maxText                 max range as CharSequence
     * @param startRange              min of range
     * @param endRange                max of range
     * @param lastVal                 last to show on band as double
     * @param lastText                last to show on band as CharSequence
     * @param additionalLine          additional line in top bubble
     * @param additionalMarkerVal     normalized additional marker value
     * @param hasAdditionalMarker     true to use additional marker value, false otherwise
     * @param additionalMarkerTooltip link, tool tip for the additional marker value
     */
    public void setBandRangeAndValues(final double minRange, CharSequence minText, final double maxRange, CharSequence maxText,
                                      final double startRange, final double endRange, final double lastVal, CharSequence lastText,
                                      final double additionalMarkerVal, CharSequence additionalLine, boolean hasAdditionalMarker, String additionalMarkerTooltip) {
        // The texts are kept only for drawing; the numeric values go to the base class.
        m_minValueText = minText;
        m_maxValueText = maxText;
        setBandRangeAndValues(minRange, maxRange, startRange, endRange, lastVal, lastText, additionalMarkerVal, additionalLine, hasAdditionalMarker, additionalMarkerTooltip);
    }

    @Override
    public boolean showBubbleOnLongClick() {
        return true;
    }
}
