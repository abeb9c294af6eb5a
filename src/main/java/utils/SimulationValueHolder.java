package utils;

/**
 * Tells whether the build may use simulated values and test switches: daily and development
 * builds may.
 */
public final class SimulationValueHolder {
    private SimulationValueHolder() {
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
