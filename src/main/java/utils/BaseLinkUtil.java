package utils;

/**
 * Classifies link schemes: the app's own deep links, "sso", "blob", http and https.
 */
public final class BaseLinkUtil {
    /**
     * The schemes the app answers as its own deep links.
     */
    public static final String[] TWS_SCHEMES = {"ibtws", "httws", "ipadtws", "atprotws", "lynxtrader", "tttws"};

    private BaseLinkUtil() {
    }

    public static boolean isTwsLink(String scheme) {
        for (String tws : TWS_SCHEMES) {
            if (tws.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "sso://..." links are opened through single sign-on.
     */
    public static boolean isSSOLink(String scheme) {
        return "sso".equalsIgnoreCase(scheme);
    }

    public static boolean isBlobLink(String scheme) {
        return "blob".equalsIgnoreCase(scheme);
    }

    public static boolean isHTTPLink(String scheme) {
        return "http".equalsIgnoreCase(scheme);
    }

    public static boolean isHTTPSLink(String scheme) {
        return "https".equalsIgnoreCase(scheme);
    }
}
