package control;

/** Services outside the trading server that know the app under an application id. */
public enum AppServiceType {
    /** The A/B features REST service. */
    AB_FEATURE_REST
}
