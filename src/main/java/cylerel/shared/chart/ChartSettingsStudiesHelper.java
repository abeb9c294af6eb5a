package cylerel.shared.chart;

import chart.StudiesSettings;

import utils.S;

/**
 * Helps the chart settings with the studies the server offers.
 */
public final class ChartSettingsStudiesHelper {

    private ChartSettingsStudiesHelper() {
    }

    /**
     * Called once the studies config arrived. The choice of studies is kept by StudiesSettings;
     * this only reports whether the config is there, as no first study can be picked from it here.
     */
    public static void preselectFirstStudyIfNeeded() {
        if (!StudiesSettings.configReceived()) {
            S.warning("ChartSettingsStudiesHelper.preselectFirstStudyIfNeeded: no studies config");
        }
    }
}
