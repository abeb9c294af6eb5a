/*
 * Draws up to three small icons at the start of a list cell: the impact effect, the impact flag,
 * and delayed or frozen market data. The cell's content description names what is shown. Each
 * setter stores its value, redraws only when the value changed, and returns whether it did, so the
 * caller knows when to relayout.
 */
package cylerel.impact.quotes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import cylerel.app.R;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.FixedColumnRowLayout;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

/**
 * The icons column of the Impact lists: a contract's impact effect, its impact flag and the state
 * of its market data (delayed, frozen), shown before the cell's text.
 */
public final class ImpactMktDataIconsColumn {
    /**
     * Width and height of each icon in dp, converted to pixels whenever the icons are redrawn.
     */
    private static final int ICON_DP = 16;

    private ImpactMktDataIconsColumn() {
    }

    /**
     * The icons of one row. Each setter shows its icon (none for an empty value or live market
     * data) and tells whether the icon changed.
     */
    public static class IconViewHolder extends ViewHolder {
        protected final Column column;
        /** The row layout whose measure depends on the icons, when the cell sits in one. */
        protected FixedColumnRowLayout m_parent;
        private final TextView m_text;
        private String m_impactEffect;
        private String m_impactFlag;
        /**
         * Starts as normal, so a first setMktDataIcons with the normal mode returns false and
         * draws nothing.
         */
        private int m_showMode = BaseUIUtil.MKT_DATA_SHOW_MODE_NORMAL;

        public IconViewHolder(View view, Column column) {
            super(view);
            this.column = column;
            final View cell = view.findViewById(column.cellResourceId());
            // Uses the column's cell view when the row has one, otherwise the whole view, which
            // must then be a TextView.
            m_text = (TextView) (cell != null ? cell : view);
            // Captured once, at construction; null when the view is not yet attached to a
            // FixedColumnRowLayout.
            m_parent = view.getParent() instanceof FixedColumnRowLayout ? (FixedColumnRowLayout) view.getParent() : null;
        }

        public boolean setImpactEffect(String impactEffect) {
            if (Objects.equals(m_impactEffect, impactEffect)) {
                return false;
            }
            m_impactEffect = impactEffect;
            showIcons();
            return true;
        }

        public boolean setImpactFlag(String impactFlag) {
            if (Objects.equals(m_impactFlag, impactFlag)) {
                return false;
            }
            m_impactFlag = impactFlag;
            showIcons();
            return true;
        }

        /** @param showMode BaseUIUtil.getMktDataShowMode of the row's contract */
        public boolean setMktDataIcons(int showMode) {
            if (m_showMode == showMode) {
                return false;
            }
            m_showMode = showMode;
            showIcons();
            return true;
        }

        /**
         * Rebuilds all the icons from the three stored values, in a fixed order: effect, flag,
         * then market data.
         */
        private void showIcons() {
            final List<Drawable> icons = new ArrayList<>();
            final StringBuilder description = new StringBuilder();
            if (m_impactEffect != null && !m_impactEffect.isEmpty()) {
                icons.add(AppCompatResources.getDrawable(context(), R.drawable.ic_impact_effect));
                description.append(m_impactEffect).append(' ');
            }
            if (m_impactFlag != null && !m_impactFlag.isEmpty()) {
                icons.add(AppCompatResources.getDrawable(context(), R.drawable.ic_impact_flag));
                description.append(m_impactFlag).append(' ');
            }
            if (m_showMode != BaseUIUtil.MKT_DATA_SHOW_MODE_NORMAL) {
                // Both frozen and delayed-frozen show the frozen icon; any other mode that is not
                // normal shows the delayed icon.
                final boolean frozen = m_showMode == BaseUIUtil.MKT_DATA_SHOW_MODE_FROZEN || m_showMode == BaseUIUtil.MKT_DATA_SHOW_MODE_DELAYED_FROZEN;
                icons.add(AppCompatResources.getDrawable(context(), frozen ? R.drawable.ic_mkt_data_frozen : R.drawable.server_icon_delayed_quotes));
                description.append(frozen ? "frozen" : "delayed");
            }
            Drawable start = null;
            if (!icons.isEmpty()) {
                final int size = BaseUIUtil.convertDpToPx(ICON_DP);
                // Lays the icons side by side: layer i is inset by i times the icon size. For
                // example, three icons of 48 px sit at 0, 48 and 96, inside bounds 144 px wide.
                final LayerDrawable layers = new LayerDrawable(icons.toArray(new Drawable[0]));
                for (int i = 0; i < icons.size(); i++) {
                    layers.setLayerSize(i, size, size);
                    layers.setLayerInsetStart(i, i * size);
                }
                // setCompoundDrawablesRelative draws using the drawable's own bounds, so they must
                // be set here.
                layers.setBounds(0, 0, size * icons.size(), size);
                start = layers;
            }
            // A null start drawable removes any icons drawn before.
            m_text.setCompoundDrawablesRelative(start, null, null, null);
            // Trim drops the separator space left after the last part, for example when only an
            // impact effect is shown.
            m_text.setContentDescription(description.toString().trim());
        }
    }
}
