package cylerel.shared.account.oe2;

import android.app.Activity;

import cylerel.shared.ui.TwsToolbar;

import java.util.List;

/**
 * Toolbar account chooser of a web app page, kept with the page's display rules and whether the
 * chooser ignores the privacy mode.
 */
public class DisplayRulesAccountSpinnerHolder extends Oe2AccountSpinnerHolder {

    private final List<String> m_displayRules;
    private final boolean m_ignorePrivacyMode;

    public DisplayRulesAccountSpinnerHolder(Activity activity, TwsToolbar toolbar, List<String> displayRules, boolean ignorePrivacyMode) {
        super(activity, toolbar);
        m_displayRules = displayRules;
        m_ignorePrivacyMode = ignorePrivacyMode;
    }

    public List<String> displayRules() {
        return m_displayRules;
    }

    public boolean ignorePrivacyMode() {
        return m_ignorePrivacyMode;
    }
}
