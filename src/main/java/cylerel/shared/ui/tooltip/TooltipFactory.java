/*
 * Maps each supported TooltipType to a title and message string resource and builds a plain
 * Tooltip from the shared text layout. One eager instance is handed out by instance(); it holds no
 * state, so calls do not affect one another. Building a tooltip also records the type as shown
 * through the type itself.
 */
package cylerel.shared.ui.tooltip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * Builds the text tooltip of a TooltipType: its title and message, in the theme's tooltip colour.
 */
public final class TooltipFactory {

    private static final TooltipFactory s_instance = new TooltipFactory();

    private TooltipFactory() {
    }

    public static TooltipFactory instance() {
        return s_instance;
    }

    /**
     * The tooltip for the type, or null if the type has no text. The type counts as shown from
     * here on.
     */
    public Tooltip getTooltipByType(Context context, TooltipType type, int gravity) {
        // A title id of 0 stands for no title, which hides the title view below.
        final int titleId;
        final int messageId;
        switch (type) {
            case WATCHLIST_LIBRARY:
                titleId = R.string.WATCHLIST_LIBRARY;
                messageId = R.string.WATCHLIST_TOOLTIP_MESSAGE;
                break;
            case LOGIN_PAPER_LIVE:
                titleId = R.string.IMPACT_LIVEVSPAPER_TITLE;
                messageId = R.string.LOGIN_PAPER_LIVE_TOOLTIP;
                break;
            case MARKETS_PAGE:
                titleId = 0;
                messageId = R.string.MARKETS_PAGE_TOOLTIP;
                break;
            case PNL_INFO:
                titleId = 0;
                messageId = R.string.PNL_INFO_TOOLTIP;
                break;
            case PNL_UNAVAILABLE_INFO:
                titleId = 0;
                messageId = R.string.PNL_UNAVAILABLE_TOOLTIP;
                break;
            case PRESET_ERROR_HELP:
                titleId = 0;
                messageId = R.string.PRESET_ERROR_HELP_TOOLTIP;
                break;
            // Other types get no tooltip and, returning before saveAsShown, are not marked shown.
            default:
                return null;
        }

        // No arrow, arrow aligned with the anchor, no text colour override, outside touches not
        // swallowed, no border.
        final Tooltip tooltip = new Tooltip(context, R.layout.tooltip_text, null,
                BaseUIUtil.getColorFromTheme(context, R.attr.tooltip_bg_color), gravity, true, null, false, null);
        final TextView title = tooltip.view().findViewById(R.id.tooltip_title);
        if (titleId != 0) {
            title.setText(titleId);
        } else {
            title.setVisibility(View.GONE);
        }
        ((TextView) tooltip.view().findViewById(R.id.tooltip_message)).setText(messageId);
        // Marked on build, whether or not the tooltip is ever shown.
        type.saveAsShown();
        return tooltip;
    }
}
