package cylerel.impact.contractdetails3.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cylerel.shared.util.BaseUIUtil;

/**
 * Today's range as a band: between the band's min and max, a line from the range's start to its
 * end, a marker at the last price with the last price's text in a bubble above it, and an optional
 * second marker (the additional value) whose text shows in a bubble below.
 */
public class HighLowTodayBand extends View {
    public static final float RIGHT_LEFT_BAND_GAP = BaseUIUtil.density() * 8;
    public static final float BOTTOM_GAP = BaseUIUtil.density() * 4;
    private static final float BAND_HEIGHT = BaseUIUtil.density() * 4;
    private static final float MARKER_RADIUS = BaseUIUtil.density() * 5;
    private static final float BUBBLE_TEXT_HEIGHT = BaseUIUtil.density() * 12;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint m_bubblePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private double m_minRange;
    private double m_maxRange;
    private double m_startRange;
    private double m_endRange;
    private double m_lastVal;
    private CharSequence m_lastText;
    private double m_additionalMarkerVal;
    private CharSequence m_additionalLine;
    private boolean m_hasAdditionalMarker;
    private String m_additionalMarkerTooltip;
    /** While a long press lasts, a band that shows its bubble on long click shows it. */
    private boolean m_longPressed;

    public HighLowTodayBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_bubblePaint.setTextSize(BUBBLE_TEXT_HEIGHT);
        setOnLongClickListener(v -> {
            m_longPressed = showBubbleOnLongClick();
            invalidate();
            return m_longPressed;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_longPressed && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            m_longPressed = false;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * (BUBBLE_TEXT_HEIGHT + BOTTOM_GAP) + BAND_HEIGHT + 2 * MARKER_RADIUS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Where the value falls on the band, from its left to its right end. */
    private float x(double value) {
        float left = hasGaps() ? RIGHT_LEFT_BAND_GAP : 0;
        float width = getWidth() - 2 * left;
        double span = m_maxRange - m_minRange;
        double share = span > 0 ? (Math.max(m_minRange, Math.min(m_maxRange, value)) - m_minRange) / span : 0.5;
        if (BaseUIUtil.isInRtl()) {
            share = 1 - share;
        }
        return left + (float) (share * width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float bandY = BUBBLE_TEXT_HEIGHT + BOTTOM_GAP + MARKER_RADIUS;
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(Color.LTGRAY);
        float left = hasGaps() ? RIGHT_LEFT_BAND_GAP : 0;
        canvas.drawRect(left, bandY - BAND_HEIGHT / 2, getWidth() - left, bandY + BAND_HEIGHT / 2, m_paint);
        m_paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawRect(Math.min(x(m_startRange), x(m_endRange)), bandY - BAND_HEIGHT / 2,
                Math.max(x(m_startRange), x(m_endRange)), bandY + BAND_HEIGHT / 2, m_paint);
        m_paint.setColor(labelColor());
        canvas.drawCircle(x(m_lastVal), bandY, MARKER_RADIUS, m_paint);
        m_bubblePaint.setColor(labelColor());
        if (!suppressTopBubble() && (!showBubbleOnLongClick() || m_longPressed) && topBubbleText() != null) {
            drawCentred(canvas, topBubbleText(), x(m_lastVal), 0);
        }
        if (m_hasAdditionalMarker) {
            m_paint.setColor(Color.rgb(0xFB, 0x8C, 0x00));
            canvas.drawCircle(x(m_additionalMarkerVal), bandY, MARKER_RADIUS * 0.7f, m_paint);
            if (showBottomBubble()) {
                drawCentred(canvas, m_additionalLine, x(m_additionalMarkerVal), bandY + MARKER_RADIUS + BOTTOM_GAP);
            }
        }
    }

    private void drawCentred(Canvas canvas, CharSequence text, float centreX, float top) {
        int width = (int) Math.ceil(m_bubblePaint.measureText(text, 0, text.length()));
        float x = Math.max(0, Math.min(getWidth() - width, centreX - width / 2f));
        canvas.translate(x, top);
        getStaticLayoutBuilderForText(text, width, m_bubblePaint).build().draw(canvas);
        canvas.translate(-x, -top);
    }

    /** One line of the text in the width. */
    public StaticLayout.Builder getStaticLayoutBuilderForText(CharSequence text, int width, TextPaint paint) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width)).setMaxLines(1);
    }

    /**
     * @param additionalMarkerVal     the additional marker's value
     * @param additionalLine          its text, in the bottom bubble
     * @param hasAdditionalMarker     true to show the additional marker
     * @param additionalMarkerTooltip what the additional marker is, for a tool tip
     */
    public void setBandRangeAndValues(double minRange, double maxRange, double startRange, double endRange, double lastVal,
                                      CharSequence lastText, double additionalMarkerVal, CharSequence additionalLine,
                                      boolean hasAdditionalMarker, String additionalMarkerTooltip) {
        m_minRange = minRange;
        m_maxRange = maxRange;
        m_startRange = startRange;
        m_endRange = endRange;
        m_lastVal = lastVal;
        m_lastText = lastText;
        m_additionalMarkerVal = additionalMarkerVal;
        m_additionalLine = additionalLine;
        m_hasAdditionalMarker = hasAdditionalMarker;
        m_additionalMarkerTooltip = additionalMarkerTooltip;
        setContentDescription(additionalMarkerTooltip);
        invalidate();
    }

    /** Whether the band keeps a gap at its sides (and, for the texts below, at its bottom). */
    public boolean hasGaps() {
        return true;
    }

    public int labelColor() {
        return Color.DKGRAY;
    }

    /** Whether the last price's marker is highlighted by an arrow instead of its bubble. */
    public boolean highlightWithArrow() {
        return false;
    }

    public boolean suppressTopBubble() {
        return false;
    }

    public CharSequence topBubbleText() {
        return m_lastText;
    }

    public boolean showBottomBubble() {
        return m_hasAdditionalMarker && m_additionalLine != null && m_additionalLine.length() > 0;
    }

    public boolean showBubbleOnLongClick() {
        return false;
    }
}
