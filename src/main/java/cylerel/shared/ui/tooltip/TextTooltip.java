package cylerel.shared.ui.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * A tooltip with a title and a message, in the theme's tooltip colour. The highlight mode says
 * whether the screen around the anchor is dimmed.
 */
public class TextTooltip extends Tooltip {

    /**
     * NONE dims nothing; RECTANGULAR dims all but the anchor's rectangle.
     */
    public enum HighlightMode {
        NONE,
        RECTANGULAR
    }

    private final HighlightMode m_highlightMode;
    private final TooltipType m_type;

    /**
     * @param title the title; null or empty for none
     * @param gravity where the tooltip sits relative to the anchor
     * @param windowTouchModal true to keep touches outside the tooltip from reaching the screen
     */
    public TextTooltip(Context context, String title, String message, int gravity, HighlightMode highlightMode,
                       TooltipType type, boolean windowTouchModal) {
        super(context, R.layout.tooltip_text, null, BaseUIUtil.getColorFromTheme(context, R.attr.tooltip_bg_color),
                gravity, true, null, windowTouchModal, null);
        m_highlightMode = highlightMode;
        m_type = type;
        final TextView titleView = view().findViewById(R.id.tooltip_title);
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        ((TextView) view().findViewById(R.id.tooltip_message)).setText(message);
    }

    public TooltipType type() {
        return m_type;
    }

    @Override
    public Rect highlightRect(View anchor) {
        if (m_highlightMode != HighlightMode.RECTANGULAR) {
            return null;
        }
        final int[] location = new int[2];
        anchor.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
    }
}
