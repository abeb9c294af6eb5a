/*
 * Maps each IB Key callback error code to the string resources shown to the user and to a flag
 * saying whether the error is final. A static initializer fills three parallel arrays indexed by
 * the enum ordinal, and the three overridden create methods look up the entry for the code they
 * are given. The description lookup falls back to the generic error text when no entry was set,
 * while titles and final flags always have a value from their defaults.
 */
package cylerel.ibkey;

import AlvoVik.KeyCallbackError;

import com.ib.ibkey.BaseIbKeyError;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.util.Arrays;

import utils.S;

public class IbKeyError extends BaseIbKeyError  {

    /**
     * Title string resource per error ordinal; every slot starts as R.string.ERROR and only
     * CONNECTION_TIMED_OUT gets its own title.
     */
    public static final int s_titles[];
    /**
     * Description string resource per error ordinal; a slot left unassigned keeps Java's default
     * of 0, which createUiDescription treats as missing.
     */
    public static final int s_descriptions[];
    /**
     * Final flag per error ordinal; every slot defaults to true and eight codes below are set to
     * false.
     */
    public static final boolean s_finals[];

    // title, description and final flag per error, indexed by ordinal
    static {
        // Sizing every array from values() puts any ordinal in range, and because entries are
        // assigned by constant name at class load, reordering or adding enum constants does not
        // move entries onto the wrong code.
        KeyCallbackError values[] = KeyCallbackError.values();

        s_titles = new int[values.length];
        s_descriptions = new int[values.length];
        s_finals = new boolean[values.length];

        // This fill must run before the per-code assignments, or it would overwrite the
        // CONNECTION_TIMED_OUT title set further down.
        Arrays.fill(s_titles, R.string.ERROR);
        // Likewise the later false assignments only survive because this fill runs first.
        Arrays.fill(s_finals, true);

        // A code that also needs a non-final flag or a custom title gets that line right after its
        // description, as with SRPINIT_LOOP_SAFEGUARD below.
        s_descriptions[KeyCallbackError.ERROR.ordinal()] = R.string.IBKEY_ERROR_ERROR;
        s_descriptions[KeyCallbackError.SERVER_ERROR.ordinal()] = R.string.IBKEY_ERROR_SERVER_ERROR;
        s_descriptions[KeyCallbackError.NO_SERVER_ENVIRONMENT.ordinal()] = R.string.IBKEY_ERROR_NO_SERVER_ENVIRONMENT;
        s_descriptions[KeyCallbackError.SERVER_INVALID_VERSION.ordinal()] = R.string.IBKEY_ERROR_SERVER_INVALID_VERSION;
        s_descriptions[KeyCallbackError.SRPINIT_LOOP_SAFEGUARD.ordinal()] = R.string.IBKEY_ERROR_SRPINIT_LOOP_SAFEGUARD;
        // So createFinal returns false for SRPINIT_LOOP_SAFEGUARD while neighbouring codes such as
        // SERVER_INVALID_VERSION keep true.
        s_finals[KeyCallbackError.SRPINIT_LOOP_SAFEGUARD.ordinal()] = false;
        s_descriptions[KeyCallbackError.CLIENT_SERVER_M2_MISMATCH.ordinal()] = R.string.IBKEY_ERROR_CLIENT_SERVER_M2_MISMATCH;
        s_finals[KeyCallbackError.CLIENT_SERVER_M2_MISMATCH.ordinal()] = false;
        s_descriptions[KeyCallbackError.UNKNOWN_SECOND_FACTOR_TYPE.ordinal()] = R.string.IBKEY_ERROR_UNKNOWN_SECOND_FACTOR_TYPE;
        s_descriptions[KeyCallbackError.USER_NOT_ALLOWED.ordinal()] = R.string.IBKEY_ERROR_USER_NOT_ALLOWED;
        s_descriptions[KeyCallbackError.INVALID_CHALLENGE_RESPONSE.ordinal()] = R.string.IBKEY_ERROR_INVALID_CHALLENGE_RESPONSE;
        s_descriptions[KeyCallbackError.INVALID_COUNTRY_CODE.ordinal()] = R.string.IBKEY_ERROR_INVALID_COUNTRY_CODE;
        s_descriptions[KeyCallbackError.PHONE_DATA_NOT_SET.ordinal()] = R.string.IBKEY_ERROR_PHONE_DATA_NOT_SET;
        s_finals[KeyCallbackError.PHONE_DATA_NOT_SET.ordinal()] = false;
        s_descriptions[KeyCallbackError.MISSING_MODULUS_OR_EXPONENT.ordinal()] = R.string.IBKEY_ERROR_MISSING_MODULUS_OR_EXPONENT;
        s_descriptions[KeyCallbackError.ACTIVATION_FAILED.ordinal()] = R.string.IBKEY_ERROR_ACTIVATION_FAILED;
        s_descriptions[KeyCallbackError.ACTIVATION_FAILED_OCRA.ordinal()] = R.string.IBKEY_ERROR_ACTIVATION_FAILED_OCRA;
        s_descriptions[KeyCallbackError.PIN_CHANGE_FAILED.ordinal()] = R.string.IBKEY_ERROR_PIN_CHANGE_FAILED;
        s_descriptions[KeyCallbackError.MAX_LOGINS_REACHED.ordinal()] = R.string.IBKEY_ERROR_MAX_LOGINS_REACHED;
        s_descriptions[KeyCallbackError.DC_01_INSUFFCIENT_FUNDS.ordinal()] = R.string.IBKEY_ERROR_DC_01_INSUFFCIENT_FUNDS;
        s_descriptions[KeyCallbackError.CV_103_HMAC_FAILED.ordinal()] = R.string.IBKEY_ERROR_CV_103_HMAC_FAILED;
        s_descriptions[KeyCallbackError.INIT_RECOVER_DATA_AUTH_LOSS_FALSE.ordinal()] = R.string.IBKEY_ERROR_INIT_RECOVER_DATA_AUTH_LOSS_FALSE;
        s_descriptions[KeyCallbackError.FAILED_TO_SAVE_DATA.ordinal()] = R.string.IBKEY_ERROR_FAILED_TO_SAVE_DATA;
        s_descriptions[KeyCallbackError.FAILED_TO_READ_DATA.ordinal()] = R.string.IBKEY_ERROR_FAILED_TO_READ_DATA;
        s_descriptions[KeyCallbackError.APP_NOT_ACTIVATED.ordinal()] = R.string.IBKEY_ERROR_APP_NOT_ACTIVATED;
        // UUID_CHANGED takes its text from the IBKEY_RECOVERY string group instead of an
        // IBKEY_ERROR one.
        s_descriptions[KeyCallbackError.UUID_CHANGED.ordinal()] = R.string.IBKEY_RECOVERY_UUID_CHANGED;
        s_descriptions[KeyCallbackError.COULD_NOT_VERIFY_CHALLENGE.ordinal()] = R.string.IBKEY_ERROR_COULD_NOT_VERIFY_CHALLENGE;
        s_descriptions[KeyCallbackError.INCOMPLETE_SERVER_RESPONSE.ordinal()] = R.string.IBKEY_ERROR_INCOMPLETE_SERVER_RESPONSE;
        s_descriptions[KeyCallbackError.INVALID_SEAMLESS_AUTH_URL.ordinal()] = R.string.IBKEY_ERROR_INVALID_SEAMLESS_AUTH_URL;
        s_descriptions[KeyCallbackError.NO_DATA_DELIVERY_MSG_FOUND.ordinal()] = R.string.IBKEY_ERROR_NO_DATA_DELIVERY_MSG_FOUND;
        s_descriptions[KeyCallbackError.M1_REJECTED.ordinal()] = R.string.IBKEY_ERROR_M1_REJECTED;
        s_finals[KeyCallbackError.M1_REJECTED.ordinal()] = false;
        s_descriptions[KeyCallbackError.DC_99_UNABLE_TO_CREDIT_CHECK.ordinal()] = R.string.IBKEY_ERROR_DC_99_UNABLE_TO_CREDIT_CHECK;
        s_descriptions[KeyCallbackError.DC_100_SYSTEM_ERROR.ordinal()] = R.string.IBKEY_ERROR_DC_100_SYSTEM_ERROR;
        s_descriptions[KeyCallbackError.DC_101_INVALID_IB_KEY.ordinal()] = R.string.IBKEY_ERROR_DC_101_INVALID_IB_KEY;
        s_descriptions[KeyCallbackError.DC_102_INVALID_PRN.ordinal()] = R.string.IBKEY_ERROR_DC_102_INVALID_PRN;
        s_descriptions[KeyCallbackError.DC_103_INVALID_HMAC.ordinal()] = R.string.IBKEY_ERROR_DC_103_INVALID_HMAC;
        s_descriptions[KeyCallbackError.SE_WEB_SERVER_ERROR.ordinal()] = R.string.IBKEY_ERROR_SE_WEB_SERVER_ERROR;
        s_descriptions[KeyCallbackError.CV_100_SERVER_EXCEPTION.ordinal()] = R.string.IBKEY_ERROR_CV_100_SERVER_EXCEPTION;
        s_descriptions[KeyCallbackError.CV_101_INVALID_IB_KEY.ordinal()] = R.string.IBKEY_ERROR_CV_101_INVALID_IB_KEY;
        s_descriptions[KeyCallbackError.SEAMLESS_FROM_TWS_INCOMPLETE.ordinal()] = R.string.IBKEY_ERROR_SEAMLESS_FROM_TWS_INCOMPLETE;
        s_descriptions[KeyCallbackError.SEAMLESS_FROM_TWS_NO_VERIFIER.ordinal()] = R.string.IBKEY_ERROR_SEAMLESS_FROM_TWS_NO_VERIFIER;
        s_descriptions[KeyCallbackError.SEAMLESS_FROM_TWS_INVALID_CALLBACK.ordinal()] = R.string.IBKEY_ERROR_SEAMLESS_FROM_TWS_INVALID_CALLBACK;
        s_descriptions[KeyCallbackError.NO_INPUT_PIN.ordinal()] = R.string.IBKEY_ERROR_NO_INPUT_PIN;
        s_descriptions[KeyCallbackError.SE_UNKNOWN_USER.ordinal()] = R.string.IBKEY_ERROR_SE_UNKNOWN_USER;
        s_descriptions[KeyCallbackError.SE_SMS_NOT_VALIDATED.ordinal()] = R.string.IBKEY_ERROR_SE_SMS_NOT_VALIDATED;
        s_finals[KeyCallbackError.SE_SMS_NOT_VALIDATED.ordinal()] = false;
        s_descriptions[KeyCallbackError.APP_NOT_ACTIVE.ordinal()] = R.string.IBKEY_ERROR_APP_NOT_ACTIVE;
        s_descriptions[KeyCallbackError.SE_USER_LOCKED_OUT.ordinal()] = R.string.IBKEY_ERROR_SE_USER_LOCKED_OUT;
        s_descriptions[KeyCallbackError.APP_ALREADY_ACTIVE.ordinal()] = R.string.IBKEY_ERROR_APP_ALREADY_ACTIVE;
        s_descriptions[KeyCallbackError.SECOND_FACTOR_AUTH_FAILED.ordinal()] = R.string.IBKEY_ERROR_SECOND_FACTOR_AUTH_FAILED;
        s_finals[KeyCallbackError.SECOND_FACTOR_AUTH_FAILED.ordinal()] = false;
        s_descriptions[KeyCallbackError.SEAMLESS_AUTH_EXPIRED.ordinal()] = R.string.IBKEY_ERROR_SEAMLESS_AUTH_EXPIRED;
        s_descriptions[KeyCallbackError.NO_NETWORK_CONNECTIVITY.ordinal()] = R.string.IBKEY_ERROR_NO_NETWORK_CONNECTIVITY;
        s_finals[KeyCallbackError.NO_NETWORK_CONNECTIVITY.ordinal()] = false;
        s_descriptions[KeyCallbackError.INVALID_USER_TOKEN.ordinal()] = R.string.IBKEY_ERROR_INVALID_USER_TOKEN;
        // The only title override: CONNECTION_TIMED_OUT shows
        // IBKEY_ERROR_CONNECTION_TIMED_OUT_TITLE, every other code shows R.string.ERROR.
        s_titles[KeyCallbackError.CONNECTION_TIMED_OUT.ordinal()] = R.string.IBKEY_ERROR_CONNECTION_TIMED_OUT_TITLE;
        s_descriptions[KeyCallbackError.CONNECTION_TIMED_OUT.ordinal()] = R.string.IBKEY_ERROR_CONNECTION_TIMED_OUT;
        s_descriptions[KeyCallbackError.HTTP_CONNECTION_FAILED.ordinal()] = R.string.IBKEY_ERROR_HTTP_CONNECTION_FAILED;
        s_descriptions[KeyCallbackError.INVALID_JSON_RESPONSE.ordinal()] = R.string.IBKEY_ERROR_INVALID_JSON_RESPONSE;
        s_descriptions[KeyCallbackError.DIRECT_DEBIT_REQUEST_EXPIRED.ordinal()] = R.string.IBKEY_ERROR_DD_REQUEST_EXPIRED;
        // These two direct debit codes, CHECK_SCAN_ERROR and QR_CODE_SESSION_ID_NOT_ELIGIBLE get
        // the generic IBKEY_ERROR_ERROR text explicitly, which matches the fallback result but
        // without the error log.
        s_descriptions[KeyCallbackError.DIRECT_DEBIT_INVALID_REQUEST_ID.ordinal()] = R.string.IBKEY_ERROR_ERROR;
        s_descriptions[KeyCallbackError.DIRECT_DEBIT_NO_EXISTING_SESSION.ordinal()] = R.string.IBKEY_ERROR_ERROR;
        s_descriptions[KeyCallbackError.CHECK_SCAN_ERROR.ordinal()] = R.string.IBKEY_ERROR_ERROR;
        s_descriptions[KeyCallbackError.QR_CODE_SESSION_ID_MALFORMED.ordinal()] = R.string.IBKEY_ERROR_SESSIONID_MALFORMED;
        s_finals[KeyCallbackError.QR_CODE_SESSION_ID_MALFORMED.ordinal()] = false;
        s_descriptions[KeyCallbackError.QR_CODE_SESSION_ID_INVALID.ordinal()] = R.string.IBKEY_ERROR_SESSIONID_IVALID;
        s_descriptions[KeyCallbackError.QR_CODE_SESSION_ID_NOT_ELIGIBLE.ordinal()] = R.string.IBKEY_ERROR_ERROR;
    }


    /**
     * Hands the code to BaseIbKeyError; each override below indexes the static arrays by that
     * code's ordinal.
     */
    public IbKeyError(KeyCallbackError keyCode) {
        super(keyCode);
    }

    @Override
    public String createUiDescription(KeyCallbackError keyCode) {
        // Any constant's ordinal is within the array, since it was sized from values().
        int resId = s_descriptions[keyCode.ordinal()];
        // Zero means no description was assigned in the static block; a code absent there reads 0,
        // gets IBKEY_ERROR_ERROR, and its ordinal is logged so the gap can be found.
        if (resId == 0) {
            resId = R.string.IBKEY_ERROR_ERROR;
            S.err("There is no UI description text for IB Key ERROR no " + keyCode.ordinal());
        }
        // The resource is passed to L.getWhiteLabeledString together with the three placeholder
        // tokens ${mobileTws}, ${keyApp} and ${supportContacts}.
        return L.getWhiteLabeledString(resId, "${mobileTws}", "${keyApp}", "${supportContacts}");
    }

    @Override
    public String createTitle(KeyCallbackError keyCode) {
        // No zero check is needed because every title slot was pre-filled with R.string.ERROR.
        return L.getString(s_titles[keyCode.ordinal()]);
    }

    @Override
    public boolean createFinal(KeyCallbackError keyCode) {
        // True unless the code is one of the eight set to false in the static block; for example
        // NO_NETWORK_CONNECTIVITY gives false and SERVER_ERROR gives true.
        return s_finals[keyCode.ordinal()];
    }
}
