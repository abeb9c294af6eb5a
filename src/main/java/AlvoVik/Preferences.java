package AlvoVik;

/**
 * The IB Key module's preference store, kept in the platform accessor's preferences.
 */
public class Preferences {
    private final IPlatformAccessor m_platformAccessor;

    public Preferences(IPlatformAccessor platformAccessor) {
        m_platformAccessor = platformAccessor;
    }

    /** Null when nothing is stored under the key. */
    public String fetchStringValue(String key) {
        return m_platformAccessor.fetchPrefStringValue(key);
    }

    public void storeStringValue(String key, String value) {
        m_platformAccessor.storePrefStringValue(key, value);
    }

    /** Removes the key's value; true when there was one. */
    public boolean removeValue(String key) {
        boolean present = m_platformAccessor.fetchPrefStringValue(key) != null;
        m_platformAccessor.storePrefStringValue(key, null);
        return present;
    }
}
