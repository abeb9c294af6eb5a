package cylerel.activity.melneno;

import org.json.JSONException;
import org.json.JSONObject;

import utils.S;

/**
 * Which configure menu of a web app is open, if any. The native screen asks the web app to open
 * or close a menu; the web app reports the menu it shows (also when the user closes it inside the
 * page). Each change is passed to the subscription, which tells its screen.
 */
public class WebAppConfigureMenuModel {
    public static final String OPEN_ACTION = "open_configure_menu";
    public static final String CLOSE_ACTION = "close_configure_menu";

    private final WebDrivenSubscription m_subscription;
    private volatile WebappConfigureMenuState m_state;

    public WebAppConfigureMenuModel(WebDrivenSubscription subscription) {
        m_subscription = subscription;
    }

    public boolean isOpen() {
        return m_state != null;
    }

    /**
     * The open menu, or null.
     */
    public WebappConfigureMenuState currentConfigureMenuState() {
        return m_state;
    }

    /**
     * Opens the menu unless one is open already; returns whether it was opened.
     */
    public boolean tryOpen(WebappConfigureMenuState state) {
        if (isOpen() || state == null) {
            return false;
        }
        try {
            m_subscription.sendToWebApp(new JSONObject().put("action", OPEN_ACTION)
                    .put("data", new JSONObject().put("menu", state.code())).toString());
        } catch (JSONException e) {
            S.err("WebAppConfigureMenuModel.tryOpen: " + e.getMessage());
            return false;
        }
        setState(state);
        return true;
    }

    /**
     * Closes the open menu; returns false when none was open.
     */
    public boolean tryClose() {
        if (!isOpen()) {
            return false;
        }
        m_subscription.sendSimpleActionToWebapp(CLOSE_ACTION);
        setState(null);
        return true;
    }

    /**
     * The web app reports the menu it shows now (null when none).
     */
    public void onWebAppState(WebappConfigureMenuState state) {
        if (state != m_state) {
            setState(state);
        }
    }

    private void setState(WebappConfigureMenuState state) {
        m_state = state;
        m_subscription.onConfigureMenuChanged(this);
    }
}
