/*
 * Holds one int code per kind of activity request, for starting an activity and matching the
 * result that comes back.
 */
package cylerel.shared.util;

/**
 * Request codes for startActivityForResult, all distinct. Some also serve as result codes, so
 * none equals RESULT_OK, RESULT_CANCELED or RESULT_FIRST_USER.
 */
public final class ActivityRequestCodes {

    /**
     * Codes run from 100 to 119 without gaps; keeping them distinct means a new one takes 120.
     */
    public static final int REQUEST_CODE = 100;
    public static final int ADD_CONDITION_REQUEST = 101;
    public static final int EDIT_CONDITION_REQUEST = 102;
    public static final int SEARCH_CONTRACT_REQUEST_CODE = 103;
    public static final int PIN_AUTH_REQUEST = 104;
    public static final int DIRECT_DEBIT_REQ_AUTH = 105;
    public static final int REDIRECT_TO_TARGET_ACTIVITY = 106;
    public static final int EXIT_STRATEGY_REQUEST = 107;
    public static final int OPEN_ORDER_ENTRY_CLOSE_ORIGINAL_ON_ORDER_SUBMIT = 108;
    public static final int LENS_SETTING = 109;
    public static final int FUNDAMENTALS = 110;
    public static final int ORDERS_TRADES_LEAF = 111;
    public static final int CONVERTER_REQUEST_CODE = 112;
    public static final int REQUEST_EDIT_COLUMNS = 113;
    public static final int REQUEST_SYMBOL_SEARCH_PAGE = 114;
    public static final int ONE_CANCELS_ANOTHER = 115;
    public static final int ORDER_CONDITIONS = 116;
    public static final int START_PRESET_EDITOR_RESTART = 117;
    public static final int START_PRESET_EDITOR_ASK = 118;
    public static final int EDIT_ALERT_MESSAGE_REQUEST = 119;

    /**
     * Private, so the class is never instantiated and serves only for its constants.
     */
    private ActivityRequestCodes() {
    }
}
