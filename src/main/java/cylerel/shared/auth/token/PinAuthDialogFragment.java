/*
 * Asks the user to confirm the device PIN, pattern or password through the system keyguard, then
 * reports the outcome. Authentication starts only on first creation. The activity result is handed
 * as success to the TST controller's fingerprint callback or reported as failure, and the dialog
 * then dismisses itself.
 */
package cylerel.shared.auth.token;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ib.fingerprint.IFingerprintAuthCallback;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.ActivityRequestCodes;

import utils.S;

public class PinAuthDialogFragment extends TstBaseFragment {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated from saved state does not launch a second confirmation; it only
        // waits for the pending activity result.
        if (savedInstanceState == null)
            authenticate();

        setCancelable(false);

        // No view is returned; the fragment only hosts the keyguard confirmation screen.
        return null;
    }

    private void authenticate() {
        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // Without a secure lock screen there is no credential to confirm, so failure is reported
        // and the dialog closes at once.
        if (keyguardManager.isKeyguardSecure()) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(L.getString(R.string.LOG_IN_PIN_PATTERN), L.getWhiteLabeledString(R.string.PLEASE_UNLOCK, "${mobileTws}"));
            startActivityForResult(intent, ActivityRequestCodes.PIN_AUTH_REQUEST);
            log("Started");
        } else {
            authFailed(L.getString(R.string.USE_PIN_OR_PASSWORD));
            log("Failed: Keyguard is not secure");
            dismiss();
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, counts as failure; the dialog is
        // dismissed in both cases.
        if (requestCode == ActivityRequestCodes.PIN_AUTH_REQUEST && resultCode == Activity.RESULT_OK) {
            log("Succeed");
            authSucceedWithPin();
        } else {
            log("Failed");
            authFailed(L.getString(R.string.AUTH_FAILED));
        }
        dismiss();
    }

    private void authSucceedWithPin() {
        final IFingerprintAuthCallback cb = tstController().fingerPrintCallback();
        if (cb != null) {
            cb.authSucceedWithPin(callId());
        } else {
            S.err("PinAuthDialogFragment.authSucceedWithPin ignored since callback is missing");
        }
    }

    @Override public String logPrefix() { return "Pin fragment"; }
}
