package control;

/** Told when the features of the session were updated; success is false when an update failed. */
public interface IFeaturesListener {
    void onFeaturesUpdated(AllowedFeatures features, boolean success);
}
