package control;

/** Which app this build is: the standard trading app or an Impact build. */
public enum AppType {
    ATWS,
    IMPACT;

    public static AppType currentApp() {
        return AllowedFeatures.impactBuild() ? IMPACT : ATWS;
    }
}
