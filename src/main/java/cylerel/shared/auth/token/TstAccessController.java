package cylerel.shared.auth.token;

import com.ib.fingerprint.IFingerprintAuthCallback;

/**
 * Access to the TST token, the session token unlocked by a fingerprint or the device PIN. It
 * holds the callback that the running fingerprint or PIN check reports to.
 */
public class TstAccessController {
    /** How long a TST key stays valid after it is made: 30 days, in milliseconds. */
    public static final long TST_TIME_TO_LIVE = 30L * 24 * 60 * 60 * 1000;

    private volatile IFingerprintAuthCallback m_fingerPrintCallback;

    /** The callback of the check now running, or null. */
    public IFingerprintAuthCallback fingerPrintCallback() {
        return m_fingerPrintCallback;
    }

    public void fingerPrintCallback(IFingerprintAuthCallback callback) {
        m_fingerPrintCallback = callback;
    }
}
