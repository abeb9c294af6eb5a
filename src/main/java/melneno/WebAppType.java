package melneno;

/**
 * Kind of a web app shown in a WebView, named after what it needs: "IServer" talks to the trading
 * server through the app (transparent messages and a handshake), "AccountSupport" shows the account
 * chooser, "SSO" is authenticated by single sign-on, "JSI" gets JavaScript injections and reports
 * "ready" itself; "RestApi" talks only to its own REST back end.
 */
public enum WebAppType {
    IServer_AccountSupport_SSO_JSI(true, true, true, true),
    IServer_SSO_JSI(true, false, true, true),
    RestApi_SSO(false, false, true, false);

    private final boolean m_iServerInteraction;
    private final boolean m_accountSupport;
    private final boolean m_sso;
    private final boolean m_jsInjections;

    WebAppType(boolean iServerInteraction, boolean accountSupport, boolean sso, boolean jsInjections) {
        m_iServerInteraction = iServerInteraction;
        m_accountSupport = accountSupport;
        m_sso = sso;
        m_jsInjections = jsInjections;
    }

    public boolean iServerInteraction() {
        return m_iServerInteraction;
    }

    public boolean supportAccountChooser() {
        return m_accountSupport;
    }

    public boolean needSSO() {
        return m_sso;
    }

    public boolean needJSInjections() {
        return m_jsInjections;
    }

    /**
     * The web app sends "ready" once its page is set up, and the UI is shown only then.
     */
    public boolean showOnReadyMessage() {
        return m_jsInjections;
    }

    /**
     * The content stays hidden until the web app is ready, so a half-built page is not seen.
     */
    public boolean hideContainerBeforeWebappLoaded() {
        return showOnReadyMessage();
    }
}
