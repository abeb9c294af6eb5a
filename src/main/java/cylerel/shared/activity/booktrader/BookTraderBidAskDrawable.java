/*
 * Paints a bid or ask cell's background. It fills the left and right halves with colors from the
 * current size info and draws a one-pixel separator along the bottom edge. When an order type
 * string exists, it also writes that string rotated along the left edge. The position of that
 * string is kept in cached fields filled by calculateAddInfoParameters. The cell sets m_sizeInfo
 * through sizeInfo(...) and must do so before any draw.
 */
package cylerel.shared.activity.booktrader;

import amc.datamodel.booktrader.BookTraderBaseRow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.BaseDrawable;
import cylerel.shared.util.BaseUIUtil;

public class BookTraderBidAskDrawable extends BaseDrawable {
    public BookTraderBaseRow.SizeInfo m_sizeInfo;
    public TextPaint m_addInfoPaint;
    public int m_orderStatusColor;
    public int m_separatorColor;
    public Paint.FontMetrics m_fontMetrics = new Paint.FontMetrics();
    /**
     * Starting size for the side string before it is fitted to the cell height.
     */
    public static final float DEFAULT_ADD_INFO_SIZE = L.getDimension(R.dimen.dialog_text_size);

    //if these parameters are changed - add info parameters we also need to change
    public int m_cachedHeight = Integer.MAX_VALUE;
    public int m_cachedAddInfoX;
    public float m_cachedAddInfoY;
    public String m_cachedOrdTypeString = "";

    public BookTraderBidAskDrawable(TextPaint addInfoPaint, Context ctx) {
        m_addInfoPaint = addInfoPaint;
        m_orderStatusColor = L.getColor(R.color.primary_text_light);
        m_separatorColor = BaseUIUtil.getColorFromTheme(ctx, R.attr.rules_gray);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();

        // Split at the horizontal center, truncated: a width of 101 gives 50, so the left half is
        // one pixel narrower.
        int split = (int) rect.exactCenterX();

        // The side string's paint is reused for the fills; its color is set again before the text
        // is drawn.
        m_addInfoPaint.setColor(getBgColor(0));
        canvas.drawRect(0, 0, split, rect.bottom, m_addInfoPaint);
        m_addInfoPaint.setColor(getBgColor(1));
        canvas.drawRect(split, 0, rect.right, rect.bottom, m_addInfoPaint);

        PAINT.setColor(m_separatorColor);
        // The separator sits on the last pixel row inside the bounds.
        canvas.drawLine(0, rect.bottom - 1, rect.right, rect.bottom - 1, PAINT);

        String ordTypeString = m_sizeInfo.getOrderTypeString();
        if (BaseUtils.isNotNull(ordTypeString)) {
            int rectHeight = rect.height();
            if (m_cachedHeight != rectHeight || BaseUtils.equals(m_cachedOrdTypeString, ordTypeString)) {
                calculateAddInfoParameters(rectHeight, ordTypeString);
            }
            m_addInfoPaint.setColor(m_orderStatusColor);
            canvas.save();
            // After rotating by -90 degrees and shifting by the height, drawing x runs from the
            // bottom edge upward and drawing y runs rightward from the left edge, so the string
            // reads bottom to top along the left side.
            canvas.rotate(-90);
            canvas.translate(-rectHeight, 0);
            canvas.drawText(ordTypeString, m_cachedAddInfoX, m_cachedAddInfoY, m_addInfoPaint);
            canvas.restore();
        }
    }


    public final void calculateAddInfoParameters(int rectHeight, String ordTypeString) {
        //make sure that font size is valid, 95% is magic constant - to fit the string without gaps
        m_addInfoPaint.setTextSize(DEFAULT_ADD_INFO_SIZE);
        BaseUIUtil.adjustText(m_addInfoPaint, ordTypeString, (int) ( 0.95 * rectHeight));
        m_addInfoPaint.getFontMetrics(m_fontMetrics);
        // Centers the string along the cell height: a height of 60 and a measured width of 40 give
        // an x of 10, so the string spans 10 to 50 pixels up from the bottom.
        m_cachedAddInfoX = (int) ( (rectHeight - m_addInfoPaint.measureText(ordTypeString))/2);
        // The baseline is placed text size minus descent from the left edge, so descenders end one
        // text size from the edge and ascenders extend toward it.
        m_cachedAddInfoY = m_addInfoPaint.getTextSize() - m_fontMetrics.descent;
    }


    /**
     * The left half (side 0) uses color1 unless it is -1; either side otherwise falls back to
     * color2, then to the size info's default background. So when color1 is -1 and color2 is set,
     * both halves get color2, and the right half never uses color1.
     */
    public final int getBgColor(int side) {
        final int color1 = m_sizeInfo.color1();
        final int color2 = m_sizeInfo.color2();
        if (side == 0 && color1 != -1) {
            return color1;
        }
        if (color2 != -1) {
            return color2;
        }
        return m_sizeInfo.defaultBg();
    }

    public TextPaint addInfoPaint() {
        return m_addInfoPaint;
    }

    public BookTraderBaseRow.SizeInfo sizeInfo() {
        return m_sizeInfo;
    }

    public void sizeInfo(BookTraderBaseRow.SizeInfo sizeInfo) {
        m_sizeInfo = sizeInfo;
    }
}
