/*
 * Keeps a fixed table of four quote info and permission items, built once in the single shared
 * instance and keyed by the server's id. Callers look an item up with findRowById and read its
 * texts, icon and FAQ tag from the Row. Titles and descriptions are fetched through L each time
 * they are asked for. The icon is resolved by ServerIconManager from the row's icon id.
 */
package cylerel.shared.activity.contractdetails;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cylerel.app.R;
import cylerel.shared.columnchooser.ServerIconManager;
import cylerel.shared.i18n.L;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The quote information and permission items the server names by id in a record's
 * QUOTE_INFO_AND_PERMISSIONS: each with its title, description, server icon, FAQ tag and whether
 * the permission bar leaves it out.
 */
public final class QuoteInfoPermissionDescriptor {
    /**
     * The instance is created with the class, so the table is filled before any lookup.
     */
    private static final QuoteInfoPermissionDescriptor s_instance = new QuoteInfoPermissionDescriptor();

    /** One item. */
    public static final class Row {
        private final String m_id;
        private final int m_titleResId;
        private final int m_descriptionResId;
        private final String m_iconId;
        private final String m_faqTag;
        private final boolean m_hideFromBar;

        /**
         * faqTag is null when the item has no FAQ entry.
         */
        Row(String id, int titleResId, int descriptionResId, String iconId, String faqTag, boolean hideFromBar) {
            m_id = id;
            m_titleResId = titleResId;
            m_descriptionResId = descriptionResId;
            m_iconId = iconId;
            m_faqTag = faqTag;
            m_hideFromBar = hideFromBar;
        }

        public String id() {
            return m_id;
        }

        /**
         * The title is looked up through L on each call rather than stored as text.
         */
        public String title() {
            return L.getString(m_titleResId);
        }

        public String description() {
            return L.getString(m_descriptionResId);
        }

        public String faqTag() {
            return m_faqTag;
        }

        public boolean hideFromBar() {
            return m_hideFromBar;
        }

        /** The server icon id of the item. */
        public String iconId(Context context) {
            return m_iconId;
        }

        public Drawable getIcon(Context context) {
            return ServerIconManager.getIcon(context, iconId(context));
        }
    }

    /**
     * The LinkedHashMap keeps the items in the order add puts them; a second row with the same id
     * would replace the first.
     */
    private final Map<String, Row> m_rows = new LinkedHashMap<>();

    private QuoteInfoPermissionDescriptor() {
        // Of the four items, only TRADING_PERMITTED is left out of the bar; RT_QUOTES and
        // TRADING_PERMITTED have no FAQ tag.
        add(new Row("RT_QUOTES", R.string.QUOTE_INFO_RT_TITLE, R.string.QUOTE_INFO_RT_DESCRIPTION, "rt_quotes", null, false));
        add(new Row("DELAYED_QUOTES", R.string.QUOTE_INFO_DELAYED_TITLE, R.string.QUOTE_INFO_DELAYED_DESCRIPTION,
                "delayed_quotes", "market_data", false));
        add(new Row("TRADING_PERMITTED", R.string.QUOTE_INFO_TRADING_TITLE, R.string.QUOTE_INFO_TRADING_DESCRIPTION,
                "trading_permitted", null, true));
        add(new Row("NO_TRADING_PERMISSION", R.string.QUOTE_INFO_NO_TRADING_TITLE,
                R.string.QUOTE_INFO_NO_TRADING_DESCRIPTION, "no_trading_permission", "trading_permissions", false));
    }

    private void add(Row row) {
        m_rows.put(row.id(), row);
    }

    public static QuoteInfoPermissionDescriptor getInstance() {
        return s_instance;
    }

    /** The item of the id, or null for an id this app does not know. */
    public Row findRowById(String id) {
        // The id must match a key exactly, case included.
        return m_rows.get(id);
    }
}
