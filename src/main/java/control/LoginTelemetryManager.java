package control;

import utils.BaseDeviceInfo;

/**
 * Times a sign-in for telemetry: from the tap on the login button to the first data a screen shows
 * after login, or to the failure of the login.
 */
public class LoginTelemetryManager {
    private static final LoginTelemetryManager s_instance = new LoginTelemetryManager();

    /** When the login button was tapped; 0 while no sign-in is being timed. */
    private volatile long m_loginTapTime;

    public static LoginTelemetryManager getInstance() {
        return s_instance;
    }

    /** The device name sent with telemetry. */
    public static String deviceName() {
        return BaseDeviceInfo.instance().getDeviceName();
    }

    /** The user tapped the login button; timing starts. */
    public void onLoginTap() {
        m_loginTapTime = System.currentTimeMillis();
    }

    /** The login failed for the reason; sent with the time since the tap, and timing stops. */
    public void fail(String reason) {
        Control.instance().getTelemetryManager().sendEvent("login_fail", "reason", reason, "elapsed_ms", elapsed());
        m_loginTapTime = 0;
    }

    /**
     * The first screen after login showed its data; sent once per sign-in with the time since the
     * tap. Later calls, and calls without a timed sign-in, send nothing.
     */
    public void reportPostLoginTelemetry(String screen) {
        if (m_loginTapTime == 0) {
            return;
        }
        Control.instance().getTelemetryManager().sendEvent("post_login", "screen", screen, "elapsed_ms", elapsed());
        m_loginTapTime = 0;
    }

    private String elapsed() {
        long tap = m_loginTapTime;
        return tap == 0 ? null : Long.toString(System.currentTimeMillis() - tap);
    }
}
