package cylerel.shared.activity.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import cylerel.shared.util.BaseUIUtil;

import java.util.List;

/**
 * Builds settings screens from plain descriptions (PrefHolder): categories with their child
 * settings, and entries whose icon is tinted with the theme's text color.
 */
public final class SettingsBuilder {

    public enum SettingType {
        /** A header that groups the child settings under it. */
        CATEGORY,
        /** An entry whose icon takes the theme's primary text color. */
        TINTED
    }

    /**
     * One setting to show. The key finds the preference again (findPreference); a CATEGORY holds
     * its entries in m_childPrefs.
     */
    public static class PrefHolder {
        public final String m_key;
        public final String m_title;
        public final Integer m_iconResId;
        public final String m_summary;
        public final int m_layoutResId;
        public final SettingType m_type;
        public List<PrefHolder> m_childPrefs;

        public PrefHolder(String key, String title, Integer iconResId, SettingType type) {
            this(key, title, iconResId, null, 0, type);
        }

        /**
         * @param layoutResId layout of the preference, or 0 for the default one
         */
        public PrefHolder(String key, String title, Integer iconResId, String summary, int layoutResId, SettingType type) {
            m_key = key;
            m_title = title;
            m_iconResId = iconResId;
            m_summary = summary;
            m_layoutResId = layoutResId;
            m_type = type;
        }
    }

    private SettingsBuilder() {
    }

    /**
     * Adds a preference for each holder to the group, in list order; a category gets its children
     * added under it.
     */
    public static void addSettings(Context context, PreferenceGroup group, List<PrefHolder> prefs) {
        for (PrefHolder holder : prefs) {
            final Preference preference = holder.m_type == SettingType.CATEGORY
                    ? new PreferenceCategory(context)
                    : new Preference(context);
            preference.setKey(holder.m_key);
            preference.setTitle(holder.m_title);
            if (holder.m_summary != null) {
                preference.setSummary(holder.m_summary);
            }
            if (holder.m_layoutResId != 0) {
                preference.setLayoutResource(holder.m_layoutResId);
            }
            if (holder.m_iconResId != null && holder.m_iconResId != 0) {
                preference.setIcon(icon(context, holder));
            }
            preference.setIconSpaceReserved(false);
            // A category must be in the group before children can be added to it.
            group.addPreference(preference);
            if (holder.m_type == SettingType.CATEGORY && holder.m_childPrefs != null) {
                addSettings(context, (PreferenceGroup) preference, holder.m_childPrefs);
            }
        }
    }

    private static Drawable icon(Context context, PrefHolder holder) {
        final Drawable drawable = ContextCompat.getDrawable(context, holder.m_iconResId);
        if (drawable == null || holder.m_type != SettingType.TINTED) {
            return drawable;
        }
        final Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, BaseUIUtil.getColorFromTheme(context, android.R.attr.textColorPrimary));
        return tinted;
    }
}
