package AlvoVik;

/**
 * What the IB Key module needs from the app: a preference store, the push endpoint and logging,
 * plus an active flag that the owner clears when it is done with the accessor.
 */
public interface IPlatformAccessor {
    boolean isActive();

    void deactivate();

    /** The push registration id the IB Key server reaches this device by. */
    String getEndpointUrl();

    /** Null when nothing is stored under the key. */
    String fetchPrefStringValue(String key);

    void storePrefStringValue(String key, String value);

    /** Level 1 is information, 2 detail, 3 a warning. */
    void onLog(String tag, int level, String message);

    void onLogError(String tag, String message, Throwable e);
}
