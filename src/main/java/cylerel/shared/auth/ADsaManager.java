package cylerel.shared.auth;

import android.app.Activity;
import android.net.Uri;

import com.connection.auth2.BasePlatinumProcessor;

import utils.S;

/**
 * The second factor signed by the IB Key app on this device (sDSA): whether a challenge login is
 * of the DSA subtype, and the app's reply. This build has no IB Key app exchange: no processor
 * is of the DSA subtype, and a reply finds no request waiting for it.
 */
public class ADsaManager {
    private ADsaManager() {
    }

    /** Whether the challenge of the processor is signed by the IB Key app (DSA subtype). */
    public static boolean isDsaSubType(BasePlatinumProcessor processor) {
        return false;
    }

    /** The IB Key app's reply to an sDSA request (a URI on the intent). */
    public static void processSdsaResponse(Uri data, Activity activity) {
        S.warning("ADsaManager.processSdsaResponse: no sDSA request is waiting for " + data);
    }
}
