package login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login processing state shared by the whole process: the names of the second-factor devices the
 * server has reported, by device id.
 */
public class LoginProcessor {
    private static Map<String, String> s_authTokenNames;

    /** The same map on every call; it is created empty on first use and filled as names arrive. */
    public static synchronized Map<String, String> getOrCreateAuthTokenNamesMap() {
        if (s_authTokenNames == null) {
            s_authTokenNames = new ConcurrentHashMap<>();
        }
        return s_authTokenNames;
    }
}
