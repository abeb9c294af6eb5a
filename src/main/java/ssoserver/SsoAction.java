package ssoserver;

import java.util.HashMap;
import java.util.Map;

/**
 * What a single-sign-on hand-over to the web opens: the action name, the SSO service that runs
 * it, whether a read-only session may use it, and extra parameters. The shared constants are
 * templates: copy() one before changing it.
 */
public class SsoAction {
    private static final String ACCOUNT_MANAGEMENT = "AM.LOGIN";

    public static final SsoAction EMAIL_VERIFICATION = new SsoAction("EMAIL_VERIFICATION", ACCOUNT_MANAGEMENT, true, null);
    public static final SsoAction IA_INVEST = new SsoAction("IA_INVEST", ACCOUNT_MANAGEMENT, false, null);
    public static final SsoAction WEB_APP_ACTION = new SsoAction("WEB_APP", ACCOUNT_MANAGEMENT, true, null);
    public static final SsoAction CQE_LOGIN_ACTION = new SsoAction("CQE_LOGIN", ACCOUNT_MANAGEMENT, true, null);
    public static final SsoAction CRYPTO = new SsoAction("CRYPTO", ACCOUNT_MANAGEMENT, false, null);
    public static final SsoAction MESSAGE_CENTER = new SsoAction("MESSAGE_CENTER", ACCOUNT_MANAGEMENT, true, null);
    /** The account management pages. */
    public static final SsoAction MANAGE_ACCOUNT = new SsoAction("ACCOUNT_MANAGEMENT", ACCOUNT_MANAGEMENT, true, null);
    private static final SsoAction EVENT_TRADER = new SsoAction("EVENT_TRADER", ACCOUNT_MANAGEMENT, false, null);

    private final String m_action;
    private final String m_service;
    private final boolean m_allowRoAccess;
    private Map<String, String> m_extraParams;
    private String m_header;
    private boolean m_showProgressDialog = true;
    private Class<?> m_activityToStartClass;

    public SsoAction(String action, String service, boolean allowRoAccess, Map<String, String> extraParams) {
        m_action = action;
        m_service = service;
        m_allowRoAccess = allowRoAccess;
        m_extraParams = extraParams;
    }

    /** A fresh event-trader action, free to change. */
    public static SsoAction eventTrader() {
        return EVENT_TRADER.copy();
    }

    public SsoAction copy() {
        SsoAction copy = new SsoAction(m_action, m_service, m_allowRoAccess,
                m_extraParams == null ? null : new HashMap<>(m_extraParams));
        copy.m_header = m_header;
        copy.m_showProgressDialog = m_showProgressDialog;
        copy.m_activityToStartClass = m_activityToStartClass;
        return copy;
    }

    public String action() {
        return m_action;
    }

    public String service() {
        return m_service;
    }

    public boolean allowRoAccess() {
        return m_allowRoAccess;
    }

    public Map<String, String> extraParams() {
        return m_extraParams;
    }

    /**
     * Adds the parameters to those the action has (the IA opener's account to its caller's source).
     */
    public SsoAction extraParams(Map<String, String> extraParams) {
        if (m_extraParams != null && extraParams != null) {
            Map<String, String> all = new HashMap<>(m_extraParams);
            all.putAll(extraParams);
            extraParams = all;
        }
        m_extraParams = extraParams;
        return this;
    }

    /** Title of the screen the action opens, or null for the default. */
    public String header() {
        return m_header;
    }

    public SsoAction header(String header) {
        m_header = header;
        return this;
    }

    public boolean showProgressDialog() {
        return m_showProgressDialog;
    }

    public SsoAction showProgressDialog(boolean showProgressDialog) {
        m_showProgressDialog = showProgressDialog;
        return this;
    }

    /**
     * The app screen that shows the signed-on page (it gets the page as the RestWebAppDataHolder
     * under "cylerel.activity.webapp.url.data"), or null for the browser.
     */
    public Class<?> activityToStartClass() {
        return m_activityToStartClass;
    }

    public SsoAction activityToStartClass(Class<?> activityToStartClass) {
        m_activityToStartClass = activityToStartClass;
        return this;
    }

    @Override
    public String toString() {
        return "SsoAction[" + m_action + "@" + m_service + "]";
    }
}
