package cylerel.shared.web;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import melneno.RestWebAppType;

/**
 * The lens web apps (financial and impact): each has its web app type, whose code name names the
 * lens, and a settings page with its relative URL and title.
 */
public enum Lens {
    FIN(RestWebAppType.FIN_LENS, R.string.FIN_LENS_SETTINGS),
    IMPACT(RestWebAppType.IMPACT_LENS, R.string.IMPACT_LENS_SETTINGS);

    private static final String SETTINGS_RELATIVE_URL = "settings";

    private final RestWebAppType m_webAppType;
    private final int m_settingsTitleId;

    Lens(RestWebAppType webAppType, int settingsTitleId) {
        m_webAppType = webAppType;
        m_settingsTitleId = settingsTitleId;
    }

    public RestWebAppType webAppType() {
        return m_webAppType;
    }

    public String codeName() {
        return m_webAppType.codeName();
    }

    public String settingsRelativeURL() {
        return SETTINGS_RELATIVE_URL;
    }

    public String settingsTitle() {
        return L.getString(m_settingsTitleId);
    }

    /**
     * The lens of the code name, or null for an unknown one.
     */
    public static Lens byCodeName(String codeName) {
        for (Lens lens : values()) {
            if (lens.codeName().equals(codeName)) {
                return lens;
            }
        }
        return null;
    }
}
