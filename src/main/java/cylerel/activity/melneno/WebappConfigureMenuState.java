package cylerel.activity.melneno;

/**
 * The configure menus a web app can open inside its page (customize home, home shortcuts,
 * customize markets); the code names them in the messages with the web app.
 */
public enum WebappConfigureMenuState {
    HOME_GENERAL("home_general"),
    HOME_SHORTCUTS("home_shortcuts"),
    MARKETS_GENERAL("markets_general");

    private final String m_code;

    WebappConfigureMenuState(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }

    /**
     * The menu of the code, or null (no menu open) for an empty or unknown code.
     */
    public static WebappConfigureMenuState byCode(String code) {
        for (WebappConfigureMenuState state : values()) {
            if (state.m_code.equals(code)) {
                return state;
            }
        }
        return null;
    }
}
