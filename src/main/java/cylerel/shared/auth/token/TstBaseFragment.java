package cylerel.shared.auth.token;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ib.fingerprint.IFingerprintAuthCallback;

import cylerel.shared.interfaces.SharedFactory;

import utils.S;

/**
 * Base of the fragments that run a fingerprint or device-PIN check for the TST token. They have no
 * window of their own (the system shows the prompt) and report to the TST controller's callback
 * under the call id they were started with.
 */
public abstract class TstBaseFragment extends DialogFragment {
    private static final String CALL_ID = "cylerel.tst.call_id";

    private boolean m_restored;

    public abstract String logPrefix();

    public abstract View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    /** Puts the call id into the arguments; set before the fragment is shown. */
    public TstBaseFragment callId(long callId) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putLong(CALL_ID, callId);
        setArguments(args);
        return this;
    }

    public long callId() {
        Bundle args = getArguments();
        return args != null ? args.getLong(CALL_ID) : 0L;
    }

    public TstAccessController tstController() {
        return SharedFactory.getClient().tstAccessController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog window: the fragment only drives the system prompt.
        setShowsDialog(false);
        m_restored = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewGuarded(inflater, container, savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultGuarded(requestCode, resultCode, data);
    }

    /** Reports the failure to the callback; isResume is true when the fragment was restored. */
    public void authFailed(String reason) {
        IFingerprintAuthCallback cb = tstController().fingerPrintCallback();
        if (cb != null) {
            cb.authFailed(reason, callId(), m_restored);
        } else {
            S.err(logPrefix() + ": failure \"" + reason + "\" not reported since callback is missing");
        }
    }

    public void log(String message) {
        S.log(logPrefix() + ": " + message);
    }
}
