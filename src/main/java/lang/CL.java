package lang;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/**
 * Keys of the strings that the connection and data code shows, and the white-label tags
 * ("${mobileTws}", "${companyName}", "${keyApp}", "${supportContacts}") that the app's texts
 * carry.
 */
public final class CL {
    public static final int MARKET_OPEN = R.string.MARKET_OPEN;
    public static final int OUTSIDE_RTH = R.string.OUTSIDE_RTH;
    public static final int MARKET_CLOSED = R.string.MARKET_CLOSED;
    public static final int OVERNIGHT_TRADING = R.string.OVERNIGHT_TRADING;
    public static final int OPTION_ACCOUNT_BROKER_DEALER = R.string.OPTION_ACCOUNT_BROKER_DEALER;
    public static final int OPTION_ACCOUNT_CUSTOMER = R.string.OPTION_ACCOUNT_CUSTOMER;
    public static final int OPTION_ACCOUNT_FIRM = R.string.OPTION_ACCOUNT_FIRM;
    public static final int OPTION_ACCOUNT_FAR_MM = R.string.OPTION_ACCOUNT_FAR_MM;
    public static final int OPTION_ACCOUNT_MARKET_MAKER = R.string.OPTION_ACCOUNT_MARKET_MAKER;
    public static final int OPTION_ACCOUNT_SPECIALIST = R.string.OPTION_ACCOUNT_SPECIALIST;
    public static final int OPTION_ACCOUNT_PROFESSIONAL = R.string.OPTION_ACCOUNT_PROFESSIONAL;
    public static final int OPTION_ACCOUNT_PER_ACCOUNT = R.string.OPTION_ACCOUNT_PER_ACCOUNT;
    public static final int FAILED_BY_TIMEOUT = R.string.FAILED_BY_TIMEOUT;
    public static final int EXPRESS_LOGIN_BODY_ACTIVE = R.string.EXPRESS_LOGIN_BODY_ACTIVE;

    public static final String MOBILE_TWS_TAG = "${mobileTws}";
    public static final String COMPANY_NAME_TAG = "${companyName}";
    public static final String KEY_APP_TAG = "${keyApp}";
    public static final String SUPPORT_CONTACTS_TAG = "${supportContacts}";

    public static final String[] ALL_TAGS = {MOBILE_TWS_TAG, COMPANY_NAME_TAG, KEY_APP_TAG, SUPPORT_CONTACTS_TAG};

    /**
     * The product name that builds which are not white-labeled show.
     */
    public static final String DEFAULT_APP_NAME = "Handy Trader";
    public static final String DEFAULT_COMPANY_NAME = "Handy Brokers";
    public static final String DEFAULT_KEY_APP = "Handy Key";
    public static final String DEFAULT_SUPPORT_CONTACTS = "Client Services";

    private CL() {
    }

    /**
     * The string for the key, tags left as they are.
     */
    public static String get(int key) {
        return L.getString(key);
    }

    /**
     * Replaces each of the given tags in the text by its white-label value; other tags stay.
     */
    public static String applyWhiteLabeledTags(String text, String... tags) {
        if (text == null) {
            return null;
        }
        String ret = text;
        for (String tag : tags) {
            String value = tagValue(tag);
            if (value != null) {
                ret = ret.replace(tag, value);
            }
        }
        return ret;
    }

    public static String applyAllWhiteLabeledTags(String text) {
        return applyWhiteLabeledTags(text, ALL_TAGS);
    }

    /**
     * A white-labeled build shows its own app name for "${mobileTws}" once a login gave it (the
     * default name until then); null for a tag that is not known.
     */
    public static String tagValue(String tag) {
        if (MOBILE_TWS_TAG.equals(tag)) {
            return Control.whiteLabeled() && Control.getWhitelabeledAppName() != null ? Control.getWhitelabeledAppName() : DEFAULT_APP_NAME;
        }
        if (COMPANY_NAME_TAG.equals(tag)) {
            return DEFAULT_COMPANY_NAME;
        }
        if (KEY_APP_TAG.equals(tag)) {
            return DEFAULT_KEY_APP;
        }
        if (SUPPORT_CONTACTS_TAG.equals(tag)) {
            return DEFAULT_SUPPORT_CONTACTS;
        }
        return null;
    }
}
