/*
 * Groups settings sections into one tab view. initLayout inflates the tab layout and lets each
 * section attach its rows, passing the tab back so sections can call it. Sections call
 * clearSelection while selecting a row and restoreLastSelection after a rejected value, and
 * m_mutuallyExclusiveSections decides whether these act on every section or only on the calling
 * one. updateUI and applyDataFromCustomControlIfNeeded fan out to all sections, and
 * navigateToSelectedRow needs initLayout to have set the content view.
 */
package cylerel.activity.combo.chainsettings;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.util.BaseUIUtil;

import utils.S;

/**
 * Settings tab holding sections.
 * Defines what sections to use and the layout they are placed in
 */
public class ChainSettingsTab {

    public final ChainSettingsSection[] m_sections;
    public final int m_layoutResId;
    public final int m_titleResId;
    public final boolean m_mutuallyExclusiveSections;
    public ViewGroup m_contentView;

    public ChainSettingsTab(int titleResId, boolean mutuallyExclusiveSections, ChainSettingsSection section) {
        // Single-section tab placed in the shared base tab layout.
        this(titleResId, R.layout.chain_settings_base_tab, mutuallyExclusiveSections, section);
    }

    /**
     * @param mutuallyExclusiveSections if the selection should be cleared for other sections in this tab when certain section value selected
     */
    public ChainSettingsTab(int titleResId, int layout, boolean mutuallyExclusiveSections, ChainSettingsSection... sections) {
        m_titleResId = titleResId;
        m_layoutResId = layout;
        m_mutuallyExclusiveSections = mutuallyExclusiveSections;
        m_sections = sections;
    }

    public ViewGroup initLayout(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to parent, so the caller adds the returned view; sections
        // then resolve their containers inside it.
        m_contentView = (ViewGroup) inflater.inflate(m_layoutResId, parent, false);
        for (ChainSettingsSection section : m_sections) {
            section.initSection(m_contentView, this);
        }
        return m_contentView;
    }

    public boolean containsSection(String key) {
        for (ChainSettingsSection section : m_sections) {
            if (BaseUtils.equals(section.id(), key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In exclusive mode every section in the tab loses its selection before the new row is
     * selected; otherwise only the initiating section is cleared. clearLastSelected also forgets
     * remembered values, which later restores rely on.
     */
    public void clearSelection(ChainSettingsSection initiatingSection, boolean clearLastSelected) {
        if (m_mutuallyExclusiveSections) {
            for (ChainSettingsSection section : m_sections) {
                section.clearSelection();
                if (clearLastSelected) {
                    section.clearLastValue();
                }
            }
        } else {
            initiatingSection.clearSelection();
            if (clearLastSelected) {
                initiatingSection.clearLastValue();
            }
        }
    }

    public void restoreLastSelection(ChainSettingsSection initiatingSection) {
        if (m_mutuallyExclusiveSections) {
            // find and select last selected section only one
            for (ChainSettingsSection section : m_sections) {
                // Sections are tried in array order, so an earlier section with a remembered value
                // wins over later ones.
                if (section.restoreLastSelection()) {
                    break;
                }
            }
        } else {
            // Without an initiating section nothing is restored in non-exclusive mode.
            if (initiatingSection != null) {
                initiatingSection.restoreLastSelection();
            }
        }
    }

    public void updateUI() {
        // update UI for all sections
        for (ChainSettingsSection section : m_sections) {
            section.updateUI();
        }
    }

    /**
     * Applies the custom row values of all sections where the custom row is selected
     */
    public void applyDataFromCustomControlIfNeeded() {
        for (ChainSettingsSection section : m_sections) {
            section.applyCustomRowValueIfSelected();
        }
    }

    /**
     * Only the first section with a selected row is used; the loop breaks after it even when the
     * views are missing and only an error is logged.
     */
    public void navigateToSelectedRow() {
        for (ChainSettingsSection section : m_sections) {
            ChainSettingsRow selectedRow = section.getSelectedRow();
            if (selectedRow == null) {
                continue;
            }
            View selectedRowView = selectedRow.contentView();
            if (contentView() != null && selectedRowView != null) {
                Point offset = new Point();
                // The offset is filled by BaseUIUtil.getDeepChildOffset and its y is used as the
                // vertical scroll position, with x kept at 0.
                BaseUIUtil.getDeepChildOffset(contentView(), selectedRowView.getParent(), selectedRowView, offset);
                contentView().scrollTo(0, offset.y);
            } else {
                S.err("ChainSettingsTab.navigateToSelectedRow has been called before the UI is initialized!");
            }
            break;
        }
    }

    public ViewGroup contentView() {
        return m_contentView;
    }

    public ChainSettingsSection[] sections() {
        return m_sections;
    }

    public int titleResId() {
        return m_titleResId;
    }

}
