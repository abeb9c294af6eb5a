package utils;

/**
 * A value testers may simulate. Daily and development builds may use simulated values and test
 * switches; the static checks tell whether this build may.
 */
public final class SimulationValueHolder {
    /** The simulated value; null while none is set. */
    private volatile Boolean m_simulatedValue;

    public SimulationValueHolder() {
    }

    /** Sets the simulated value; null goes back to the real one. */
    public void simulate(Boolean value) {
        m_simulatedValue = value;
    }

    /** The simulated value in a daily or development build when one is set, else the real value. */
    public boolean simulated(boolean realValue) {
        Boolean simulated = m_simulatedValue;
        return simulated != null && dailyOrDev() ? simulated : realValue;
    }

    public static boolean dailyOrDev() {
        return BaseDeviceInfo.instance().isDailyOrDevBuild();
    }

    /**
     * This build has no beta channel, so this is the same as dailyOrDev.
     */
    public static boolean dailyOrDevOrBeta() {
        return dailyOrDev();
    }
}
