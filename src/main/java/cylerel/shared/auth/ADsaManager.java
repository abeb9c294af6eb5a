package cylerel.shared.auth;

import AlvoVik.PhoneAuthUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BasePlatinumProcessor;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import cylerel.shared.interfaces.SharedFactory;

import utils.S;
import utils.SharedUtils;

/**
 * The second factor signed by the IB Key app on this device (sDSA): whether a challenge login is
 * of the DSA subtype, the request to the app, and the app's reply, which carries the response to
 * the challenge back to the second-factor screen (ibtws://sdsa?challenge=...&response=...).
 */
public class ADsaManager {
    private static final String CHALLENGE = "challenge";
    private static final String RESPONSE = "response";

    private ADsaManager() {
    }

    /** Whether the challenge of the processor is signed by the IB Key app (DSA subtype): it came with a verifier. */
    public static boolean isDsaSubType(BasePlatinumProcessor processor) {
        return processor.verifier() != null;
    }

    /**
     * Whether the IB Key app on this device may sign the processor's challenge: IB Key answers
     * here, and the verifier proves the challenge came with the app's challenge.
     */
    public static boolean challengeVerified(BasePlatinumProcessor processor) {
        return isDsaSubType(processor) && SharedUtils.Companion.canGenerateTwoFactorChallenge()
                && PhoneAuthUtils.phoneAuthVerifyTWSChallenge(IbKeyBaseTransactionModel.moreLogs(), processor.challenge(),
                        processor.sdsaChallenge(), processor.verifier(), IbKeyBaseTransactionModel.moduleFactory().createPlatformAccessor());
    }

    /** Asks the IB Key app to sign the processor's challenge with the user's PIN; its reply comes back as sdsaReply. */
    public static void requestSignature(Activity activity, BasePlatinumProcessor processor) {
        activity.startActivity(new Intent(activity, SharedFactory.getClassProvider().getIbKeyChallengeActivity())
                .putExtra("cylerel.auth.challenge", processor.challenge())
                .putExtra("cylerel.auth.verifier", processor.verifier()));
    }

    /** The IB Key app's reply with the response to the challenge. */
    public static Uri sdsaReply(String challenge, String response) {
        return new Uri.Builder().scheme("ibtws").authority("sdsa").appendQueryParameter(CHALLENGE, challenge)
                .appendQueryParameter(RESPONSE, response).build();
    }

    /**
     * The IB Key app's reply to an sDSA request (a URI on the intent): the response goes to the
     * server as the second factor of the login whose challenge it answers.
     */
    public static void processSdsaResponse(Uri data, Activity activity) {
        AuthLogic.IAuthActivityProvider screen = (AuthLogic.IAuthActivityProvider) activity;
        BaseAuthProcessor processor = screen.authProcessor();
        String response = data.getQueryParameter(RESPONSE);
        if (processor == null || response == null || !TextUtils.equals(processor.challenge(), data.getQueryParameter(CHALLENGE))) {
            S.warning("ADsaManager.processSdsaResponse: no sDSA request is waiting for " + data);
            return;
        }
        screen.onAuthCodeSubmit(response);
    }
}
