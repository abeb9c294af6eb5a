package cylerel.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

import cylerel.shared.ui.component.PrivacyModeTextView;
import cylerel.shared.util.BaseUIUtil;

/**
 * A table value text: a price in it may show its trailing pips emphasized, and like every
 * private value it is masked in privacy mode.
 */
public class AdjustableTextView extends PrivacyModeTextView {
    private int m_pips;

    public AdjustableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number of trailing digits of the price texts that follow shown as pips; 0 for none.
     */
    public void pips(int pips) {
        m_pips = pips;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(m_pips > 0 && text != null ? BaseUIUtil.createPipsPrice(text.toString(), m_pips, false) : text, type);
    }
}
