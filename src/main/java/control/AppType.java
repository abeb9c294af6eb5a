package control;

/** Which app this build is: the standard trading app or an Impact build. */
public enum AppType {
    ATWS,
    IMPACT;

    public static AppType currentApp() {
        return AllowedFeatures.impactBuild() ? IMPACT : ATWS;
    }

    /**
     * The id the app goes by at an outside service, e.g. "atws.android".
     */
    public String nameForExternalService(AppServiceType service) {
        return name().toLowerCase(java.util.Locale.US) + ".android";
    }
}
