/*
 * Draws the word from the android:text attribute centered on a floating action button, over what
 * the button itself draws. The word is read once when the button is built. The text is black and
 * anti-aliased, sized in scaled pixels so it follows the user's font size.
 */
package cylerel.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Placeholder art: a round action button that shows the word of its android:text, where the
 * app's icon is missing.
 */
public class WordFloatingActionButton extends FloatingActionButton {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence m_word;

    public WordFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final android.content.res.TypedArray text = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // The word is null when the attribute is absent, and then onDraw adds nothing.
        m_word = text.getText(0);
        text.recycle();
        m_paint.setColor(Color.BLACK);
        m_paint.setTextAlign(Paint.Align.CENTER);
        // Turns 9 sp into pixels; at a scaledDensity of 3 the text is 27 px.
        m_paint.setTextSize(9 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_word != null) {
            // Ascent is negative and descent positive, so subtracting their half-sum lowers the
            // baseline and centers the glyphs. With ascent -20 and descent 6 on a 56 px button,
            // the baseline is 28 + 7 = 35.
            canvas.drawText(m_word.toString(), getWidth() / 2f, getHeight() / 2f - (m_paint.ascent() + m_paint.descent()) / 2, m_paint);
        }
    }
}
