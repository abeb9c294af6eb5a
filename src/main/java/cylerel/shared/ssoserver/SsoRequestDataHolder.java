package cylerel.shared.ssoserver;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.SsoAction;

/**
 * One kind of SSO request, set up once and run again when needed: the action, the SSO server URL,
 * how it is made (access type, single step, with or without an hourglass), who gets the reply, and
 * whether the current run renews credentials that stopped working.
 */
public class SsoRequestDataHolder {
    private final SsoAction m_action;
    private final ISsoResponseListener m_listener;
    private volatile String m_ssoURL;
    private boolean m_showHourGlass = true;
    private String m_accessType;
    private RestWebAppSsoParamsMgr.SSOTypeForWebApps m_ssoTypeForWebApps;
    private boolean m_singleStepAuth;
    private volatile boolean m_renew;

    public SsoRequestDataHolder(SsoAction action, ISsoResponseListener listener) {
        m_action = action;
        m_listener = listener;
    }

    public SsoAction action() {
        return m_action;
    }

    public ISsoResponseListener listener() {
        return m_listener;
    }

    public SsoRequestDataHolder ssoURL(String ssoURL) {
        m_ssoURL = ssoURL;
        return this;
    }

    public String ssoURL() {
        return m_ssoURL;
    }

    public SsoRequestDataHolder showHourGlass(boolean showHourGlass) {
        m_showHourGlass = showHourGlass;
        return this;
    }

    public boolean showHourGlass() {
        return m_showHourGlass;
    }

    /**
     * How the session asking for SSO is connected, e.g. "SOCKET"; sent with the request.
     */
    public SsoRequestDataHolder accessType(String accessType) {
        m_accessType = accessType;
        return this;
    }

    public String accessType() {
        return m_accessType;
    }

    public SsoRequestDataHolder ssoTypeForWebApps(RestWebAppSsoParamsMgr.SSOTypeForWebApps type) {
        m_ssoTypeForWebApps = type;
        return this;
    }

    public RestWebAppSsoParamsMgr.SSOTypeForWebApps ssoTypeForWebApps() {
        return m_ssoTypeForWebApps;
    }

    /**
     * The SSO server answers with the credentials at once instead of a second step.
     */
    public SsoRequestDataHolder singleStepAuth(boolean singleStepAuth) {
        m_singleStepAuth = singleStepAuth;
        return this;
    }

    public boolean singleStepAuth() {
        return m_singleStepAuth;
    }

    public boolean isRenew() {
        return m_renew;
    }

    public void reNew(boolean renew) {
        m_renew = renew;
    }

    @Override
    public String toString() {
        return "SsoRequestDataHolder[" + m_action + ", type=" + m_ssoTypeForWebApps + ", renew=" + m_renew + "]";
    }
}
