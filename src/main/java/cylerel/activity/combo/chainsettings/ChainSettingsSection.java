/*
 * Holds one group of settings rows, builds their views inside a tab, and tracks which row is
 * selected along with the last value that was accepted. Values arrive through setValue or from the
 * UI through onItemSelected. A valid value selects its row and is remembered in m_lastValue, while
 * an invalid one asks the parent tab to restore an earlier selection. Selection changes go through
 * the parent tab, which clears sections and refreshes every row. m_parentTab is assigned only in
 * initSection.
 */
package cylerel.activity.combo.chainsettings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.persistent.TranslatedValue;

/**
 * Group of selectable rows inside a settings tab
 */
public class ChainSettingsSection {
    public final Activity m_activity;
    public final String m_id;
    public final int m_titleResId;
    public final int m_layoutId;
    public final ChainSettingsRow[] m_rows;
    /**
     * Set at the end of initSection; until then setSelected skips the parent tab and no focus is
     * requested.
     */
    public boolean m_isLayoutInitialized;
    /**
     * Last value that passed validation in onItemSelected; getLastRow matches it against row
     * values to find the row to restore, and clearLastValue resets it.
     */
    public String m_lastValue;
    /**
     * Only stored and reported through uniquePerUnderlying(); no code in this class acts on it.
     */
    public final boolean m_uniquePerUnderlying;
    public ViewGroup m_contentView;
    public ChainSettingsTab m_parentTab;

    /**
     * Section without its own layout and title; its rows are added to the tab's content view.
     *
     * @param uniquePerUnderlying - should it be preserved with the different underlying
     */
    public ChainSettingsSection(Activity activity, String id, boolean uniquePerUnderlying, ChainSettingsRow[] rows) {
        // Both Integer.MAX_VALUE markers make initSection work directly in the tab's view and skip
        // setting a title.
        this(activity, id, uniquePerUnderlying, Integer.MAX_VALUE, Integer.MAX_VALUE, rows);
    }

    /**
     * titleResId is kept as the title string resource and contentId as the id of the container
     * looked up in the tab layout. Integer.MAX_VALUE disables either one.
     */
    public ChainSettingsSection(Activity activity, String id, boolean uniquePerUnderlying, int titleResId, int contentId, ChainSettingsRow[] rows) {
        m_id = id;
        m_titleResId = titleResId;
        m_layoutId = contentId;
        m_rows = rows;
        m_activity = activity;
        m_uniquePerUnderlying = uniquePerUnderlying;
    }

    public void initSection(ViewGroup parent, ChainSettingsTab parentTab) {
        m_parentTab = parentTab;

        // With no container id of its own, the section uses the parent view itself; otherwise the
        // container is looked up by id inside it.
        ViewGroup layout = m_layoutId != Integer.MAX_VALUE ? parent.findViewById(m_layoutId) : parent;
        m_contentView = layout;

        TextView title = layout.findViewById(R.id.title);
        if (title != null && m_titleResId != Integer.MAX_VALUE) {
            title.setText(m_titleResId);
        }

        // The layout must contain a view with id rows that is a LinearLayout, or the cast or
        // addView fails.
        ViewGroup contentLayout = (LinearLayout) layout.findViewById(R.id.rows);

        for (ChainSettingsRow row : m_rows) {
            // Each row builds its own view and gets this section as its owner.
            View rowLayout = row.init(m_activity, this);
            contentLayout.addView(rowLayout);
        }
        // Set only after all rows are added, so selections made before this point leave the tab
        // untouched.
        m_isLayoutInitialized = true;
    }

    public String getValue() {
        ChainSettingsRow row = getSelectedRow();
        // Null when no row is selected or the selected row reports itself invalid.
        return row != null && row.isValid() ? row.value() : null;
    }

    public ChainSettingsRow getSelectedRow() {
        for (ChainSettingsRow row : m_rows) {
            if (row.isSelected()) {
                return row;
            }
        }
        return null;
    }

    /**
     * With a non-null value, every row whose id equals it is selected, and the last custom and
     * checkbox rows in array order are noted. On a match the custom row only stores customValue;
     * with no match the custom row and then the checkbox row each go through onItemSelected with
     * value. A null value writes customValue to the custom row without selecting it. Example: rows
     * A, B and a custom row, setValue("X", "5") matches no id, so the custom row receives "X".
     */
    public void setValue(String value, String customValue) {
        if (BaseUtils.isNotNull(value)) {
            boolean valueSet = false;
            ChainSettingsRow customRow = null;
            ChainSettingsRow checkbox = null;
            for (ChainSettingsRow row : m_rows) {
                if (row.isCustomValue()) {
                    customRow = row;
                }
                if (row.isCheckbox()) {
                    checkbox = row;
                }
                if (BaseUtils.equals(value, row.id())) {
                    valueSet = true;
                    onItemSelected(row, value);
                }
            }
            if (customRow != null) {
                if (valueSet) {
                    customRow.value(customValue);
                } else {
                    onItemSelected(customRow, value);
                }
            }
            // no row matched the value: pass it to the checkbox row
            if (checkbox != null && !valueSet) {
                onItemSelected(checkbox, value);
            }
        } else if (BaseUtils.isNotNull(customValue)) {
            // Only the stored value changes; no row is selected here.
            TranslatedValue row = getCustomRow();
            if (row != null) {
                row.value(customValue);
            }
        }
    }

    public void clearSelection() {
        for (ChainSettingsRow row : m_rows) {
            row.setSelected(false);
        }
    }

    public void updateUI() {
        for (ChainSettingsRow row : m_rows) {
            row.updateLayout();
        }
    }

    /**
     * The value is written to the row before validation, so a rejected value still stays on the
     * row.
     */
    public void onItemSelected(ChainSettingsRow row, String currentValue) {
        row.value(currentValue);
        boolean isValid = BaseUtils.isNotNull(currentValue) && row.isValidValue(currentValue);
        if (isValid) {
            setSelected(row, true);
            // Assigned after setSelected, because setSelected passes true to the tab, which clears
            // last values; assigning earlier would be wiped.
            m_lastValue = currentValue;
            if (m_isLayoutInitialized && !row.isCustomValue()) {
                row.hiddenFocusRequester().requestFocus();
            }
        } else {
            // The tab decides what comes back, which may be a row in another section when its
            // sections are mutually exclusive.
            m_parentTab.restoreLastSelection(this);
        }
    }

    /**
     * Returns false when there is nothing to restore, letting the tab move on to another section.
     */
    public boolean restoreLastSelection() {
        ChainSettingsRow lastSelected = getLastRow();
        if (lastSelected != null) {
            // Written before setSelected, because once the layout is initialized the tab clears
            // m_lastValue during selection.
            lastSelected.value(m_lastValue);
            setSelected(lastSelected, true);
            if (m_isLayoutInitialized && !lastSelected.isCustomValue()) {
                lastSelected.hiddenFocusRequester().requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first row whose value equals m_lastValue; with no match it falls back to the
     * last custom row seen, or null.
     */
    public final ChainSettingsRow getLastRow() {
        if (BaseUtils.isNull(m_lastValue)) {
            return null;
        }
        ChainSettingsRow custom = null;
        for (ChainSettingsRow row : m_rows) {
            if (row.isCustomValue()) {
                custom = row;
            }
            if (BaseUtils.equals(row.value(), m_lastValue)) {
                return row;
            }
        }
        return custom;
    }

    /**
     * fromUI is passed to the tab as clearLastSelected, so selections made through this path also
     * drop remembered values.
     */
    public void setSelected(ChainSettingsRow selectedRow, boolean fromUI) {
        // the parent tab is only known once the layout is initialized
        if (m_isLayoutInitialized) {
            m_parentTab.clearSelection(this, fromUI);
        }
        if (selectedRow.isCheckbox()) {
            // A checkbox row is checked only when its value parses as true, so selecting it with
            // "false" leaves it unchecked.
            selectedRow.setSelected(Boolean.parseBoolean(selectedRow.value()));
        } else {
            selectedRow.setSelected(true);
        }
        if (m_isLayoutInitialized) {
            m_parentTab.updateUI();
        }
    }

    /**
     * Applies the editor text of the custom row if that row is selected
     */
    public void applyCustomRowValueIfSelected() {
        ChainSettingsRow row = getCustomRow();
        if (row != null && row.isSelected()) {
            // Re-validates the editor text; an invalid entry makes the tab restore the previous
            // selection.
            onItemSelected(row, row.editor().getText().toString());
        }
    }

    /**
     * First custom row in array order, while setValue uses the last one when several exist.
     */
    public ChainSettingsRow getCustomRow() {
        for (ChainSettingsRow row : m_rows) {
            if (row.isCustomValue()) {
                return row;
            }
        }
        return null;
    }

    public void clearLastValue() {
        m_lastValue = null;
    }

    public boolean isValid() {
        for (ChainSettingsRow row : m_rows) {
            if (row.isSelected()) {
                // Only the first selected row is checked; a section with no selection counts as
                // valid, although getValue then returns null.
                return BaseUtils.isNotNull(row.value()) && row.isValid();
            }
        }
        return true;
    }

    public String id() {
        return m_id;
    }

    public boolean uniquePerUnderlying() {
        return m_uniquePerUnderlying;
    }
}
