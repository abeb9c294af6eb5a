package control;

/** What one sign-in attempt reports to telemetry: the authentication info and a failure reason. */
public class LoginTelemetryDataHolder {
    private String m_authInfoJson;
    private String m_reason;

    public String authInfoJson() {
        return m_authInfoJson;
    }

    public LoginTelemetryDataHolder authInfoJson(String authInfoJson) {
        m_authInfoJson = authInfoJson;
        return this;
    }

    /** Why the attempt failed, or null. */
    public String reason() {
        return m_reason;
    }

    public LoginTelemetryDataHolder reason(String reason) {
        m_reason = reason;
        return this;
    }
}
