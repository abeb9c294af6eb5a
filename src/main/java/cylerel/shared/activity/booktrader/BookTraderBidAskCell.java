/*
 * Bid or ask cell of a book trader row, whose background layers a BookTraderBidAskDrawable under
 * the booktrader_cell_bg drawable. setSizeInfo sets the shown size text and hands the same size
 * info to the drawable, which paints the two-tone background and, when an order type string
 * exists, draws that string vertically along the left edge. The cell keeps the drawable's paint
 * size in step with its own text size and widens its left padding so the text clears that string.
 * setSizeInfo has to be called before the cell is first drawn, since the drawable reads the size
 * info without a null check.
 */
package cylerel.shared.activity.booktrader;

import amc.datamodel.booktrader.BookTraderBaseRow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.FixedColumnTextView;

public class BookTraderBidAskCell extends FixedColumnTextView {
    private BookTraderBidAskDrawable m_drawable;

    /**
     * Top, end and bottom padding, read once per cell.
     */
    private final int m_padding = L.getDimensionPixels(R.dimen.book_trader_row_padding);

    public BookTraderBidAskCell(Context context) {
        super(context);
        init(context);
    }

    public BookTraderBidAskCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookTraderBidAskCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The drawable gets its own copy of the cell's paint, so changing its text size or color
        // leaves the cell's text paint untouched.
        m_drawable = new BookTraderBidAskDrawable(new TextPaint(getPaint()),
                context);
        final Drawable lay1 = m_drawable;
        final Drawable lay2 = L.getDrawable(R.drawable.booktrader_cell_bg);
        // The first layer is drawn first, so the cell background drawable paints over the bid and
        // ask colors.
        Drawable background = new LayerDrawable(new Drawable[] { lay1, lay2 });
        setBackgroundDrawable(background);
    }

    @Override
    public void textSize(float size) {
        super.textSize(size);
        // Keeps the side string's paint at the cell's text size; padding is then recomputed, since
        // it depends on text size.
        m_drawable.addInfoPaint().setTextSize(size);
        updatePadding();
    }

    public void setSizeInfo(BookTraderBaseRow.SizeInfo sizeInfo) {
        setText(sizeInfo.getValue());
        m_drawable.sizeInfo(sizeInfo);
        updatePadding();
    }

    //we need to add some padding at the left
    //for additional info string
    private void updatePadding() {
        int leftPadding = 0;
        if (m_drawable.sizeInfo() != null &&
                !BaseUtils.isNull(m_drawable.sizeInfo().getOrderTypeString())) {
            // Half the text size, rounded up: a text size of 15 gives 8 pixels.
            leftPadding = (int) Math.ceil(textSize() / 2);
        }

        // Padding is reset only when it differs from the wanted values; top, end and bottom are
        // always m_padding.
        if (leftPadding != getPaddingStart() || getPaddingTop() != m_padding
                || getPaddingEnd() != m_padding || getPaddingBottom() != m_padding) {
            setPaddingRelative(leftPadding, m_padding, m_padding, m_padding);
        }
    }

}
