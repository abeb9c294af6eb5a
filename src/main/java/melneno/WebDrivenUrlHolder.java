package melneno;

/**
 * A URL to load into a web app's WebView, and whether the WebView must be created anew first (for
 * example after the SSO credentials or the user state changed).
 */
public class WebDrivenUrlHolder {
    private final String m_url;
    private final boolean m_webViewReloadRequired;

    public WebDrivenUrlHolder(String url, boolean webViewReloadRequired) {
        m_url = url;
        m_webViewReloadRequired = webViewReloadRequired;
    }

    public String url() {
        return m_url;
    }

    public boolean webViewReloadRequired() {
        return m_webViewReloadRequired;
    }

    @Override
    public String toString() {
        return "WebDrivenUrlHolder[reload=" + m_webViewReloadRequired + "]";
    }
}
