package cylerel.shared.auth.token;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.ib.fingerprint.IFingerprintAuthCallback;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;

/**
 * Starts a fingerprint check or a device-PIN check in the given fragment manager. The result goes
 * to the callback, with the callback's call id.
 */
public class FingerprintAuthManager {
    private static final String FINGERPRINT_TAG = "cylerel.tst.fingerprint";
    private static final String PIN_TAG = "cylerel.tst.pin";

    private final FragmentManager m_fragmentManager;
    private final IFingerprintAuthCallback m_callback;

    public FingerprintAuthManager(FragmentManager fragmentManager, IFingerprintAuthCallback callback) {
        m_fragmentManager = fragmentManager;
        m_callback = callback;
    }

    public void startAuthentication() {
        start(new FingerprintFragment(), FINGERPRINT_TAG);
    }

    public void authWithPin() {
        start(new PinAuthDialogFragment(), PIN_TAG);
    }

    private void start(TstBaseFragment fragment, String tag) {
        SharedFactory.getClient().tstAccessController().fingerPrintCallback(m_callback);
        // A check that is already running under this tag (for a screen that was recreated) is
        // not started twice; it now reports to this callback.
        if (m_fragmentManager.findFragmentByTag(tag) == null) {
            fragment.callId(m_callback.callUid()).show(m_fragmentManager, tag);
        }
    }

    /** Runs the system biometric prompt (strong biometrics) and reports its outcome. */
    public static class FingerprintFragment extends TstBaseFragment {
        private BiometricPrompt m_prompt;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            m_prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    log("Succeed");
                    IFingerprintAuthCallback cb = tstController().fingerPrintCallback();
                    if (cb != null) {
                        cb.authSucceedWithFingerprint(callId());
                    }
                    dismiss();
                }

                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    log("Failed: " + errorCode);
                    authFailed(errString.toString());
                    dismiss();
                }
            });
        }

        @Override
        public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A restored fragment is reconnected to the prompt already on screen.
            if (savedInstanceState == null) {
                BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(L.getString(R.string.LOG_IN_FINGERPRINT))
                        .setNegativeButtonText(L.getString(R.string.CANCEL))
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                        .build();
                m_prompt.authenticate(info);
                log("Started");
            }
            return null;
        }

        @Override
        public String logPrefix() {
            return "Fingerprint fragment";
        }
    }
}
