package utils;

/**
 * The developer overrides as set for this run: off until a try switches them on.
 */
public class DevOverrides implements IDevOverrides {
    private volatile boolean m_overridesEnabled;
    private volatile boolean m_closeOrderOnTimeout = true;
    private volatile boolean m_allowOpeningFilledOrderStatus;

    @Override
    public boolean overridesEnabled() {
        return m_overridesEnabled;
    }

    public void overridesEnabled(boolean enabled) {
        m_overridesEnabled = enabled;
    }

    @Override
    public boolean closeOrderOnTimeout() {
        return m_closeOrderOnTimeout;
    }

    public void closeOrderOnTimeout(boolean close) {
        m_closeOrderOnTimeout = close;
    }

    @Override
    public boolean allowOpeningFilledOrderStatus() {
        return m_allowOpeningFilledOrderStatus;
    }

    public void allowOpeningFilledOrderStatus(boolean allow) {
        m_allowOpeningFilledOrderStatus = allow;
    }
}
