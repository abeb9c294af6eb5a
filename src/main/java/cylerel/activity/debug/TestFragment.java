/*
 * Debug page for trying authentication: one button runs FingerprintAuthManager's fingerprint flow,
 * another its PIN flow, and a third shows an androidx BiometricPrompt. When the view is created,
 * it asks BiometricManager whether strong biometrics or device credentials can be used. It builds
 * the prompt only on success and opens the enrollment settings when nothing is enrolled.
 * m_dialogOpened records which manager dialog is open (1 fingerprint, 2 PIN, 0 none). That value
 * is saved across recreation so the same dialog is reopened, and each manager callback sets it
 * back to 0.
 */
package cylerel.activity.debug;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.ib.fingerprint.IFingerprintAuthCallback;

import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.auth.token.FingerprintAuthManager;
import cylerel.shared.util.ActivityRequestCodes;

import java.util.concurrent.Executor;

import utils.S;

public class TestFragment
    extends BaseFragment
    implements IFingerprintAuthCallback
{
    private static final String AUTH_TYPE = "auth_type";

    /**
     * Built with the activity's fragment manager and this fragment as the callback, so its
     * outcomes arrive in the auth methods below.
     */
    private FingerprintAuthManager m_manager;
    private int m_dialogOpened;
    private BiometricPrompt m_biometricPrompt;
    private BiometricPrompt.PromptInfo m_promptInfo;
    private Executor m_executor;

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.test, container, false);

        m_manager = new FingerprintAuthManager(getActivity().getSupportFragmentManager(), this);

        BiometricManager biometricManager = BiometricManager.from(root.getContext());
        int canAuthResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        // Any result without a case here, like the two hardware errors, leaves the prompt unbuilt.
        // The authBiometric button then does nothing because it checks for null.
        switch (canAuthResult) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                setupBiometry();
                S.warning("App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                S.warning("No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                S.warning("Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                // Prompts the user to create credentials that your app accepts.
                Intent intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                startActivityForResult(intent, ActivityRequestCodes.REQUEST_CODE);
                break;
        }

        root.findViewById(R.id.auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_manager.startAuthentication();
                // Recorded so a recreation reopens the fingerprint dialog through the restore
                // block below.
                m_dialogOpened = 1;
            }
        });

        root.findViewById(R.id.auth2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_manager.authWithPin();
                // Value 2 makes a recreation reopen the PIN dialog instead.
                m_dialogOpened = 2;
            }
        });

        root.findViewById(R.id.authBiometric).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_biometricPrompt != null)
                    m_biometricPrompt.authenticate(m_promptInfo);
            }
        });

        if (savedInstanceState != null)
        {
            // getInt gives 0 when AUTH_TYPE is missing, so such a bundle reopens nothing and
            // leaves m_dialogOpened at 0.
            int dialog = savedInstanceState.getInt(AUTH_TYPE);
            if (dialog == 1)
                m_manager.startAuthentication();
            else if (dialog == 2)
                m_manager.authWithPin();
            m_dialogOpened = dialog;
        }

        return root;
    }

    private void setupBiometry() {
        // Main-thread executor, so the prompt callbacks run on the UI thread and can show toasts
        // directly.
        m_executor = ContextCompat.getMainExecutor(getContext());

        m_biometricPrompt = new BiometricPrompt(this, m_executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }
        });

        // The built prompt is shown later by the authBiometric button.
        m_promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Cancel")
                .build();
    }

    @Override
    public void authSucceedWithFingerprint(long callUid)
    {
        Toast.makeText(getActivity(), "Fingerprint auth succeed", Toast.LENGTH_LONG).show();
        // Zero means no dialog is open, so a later recreation does not reopen one.
        m_dialogOpened = 0;
    }

    @Override
    public void authSucceedWithPin(long callUid)
    {
        Toast.makeText(getActivity(), "Pin auth succeed", Toast.LENGTH_LONG).show();
        m_dialogOpened = 0;
    }

    @Override
    public void authFailed(final String reason, long callUid, boolean isResume)
    {
        Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
        m_dialogOpened = 0;
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState)
    {
        super.onSaveInstanceGuarded(outState);
        // Saves 0, 1 or 2 for onCreateViewGuarded to act on after recreation.
        outState.putInt(AUTH_TYPE, m_dialogOpened);
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params)
    {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public long callUid()
    {
        return 0;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState)
    {

    }

    @Override
    public String toString()
    {
        // Tab title in DebugActivity.
        return "Authentication";
    }
}
