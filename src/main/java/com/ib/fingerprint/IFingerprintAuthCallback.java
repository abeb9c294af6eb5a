package com.ib.fingerprint;

/**
 * Receives the result of a fingerprint or device-PIN check. Each result carries the call id the
 * requester gave through callUid(), so it can tell which request it answers.
 */
public interface IFingerprintAuthCallback {
    void authSucceedWithFingerprint(long callUid);

    void authSucceedWithPin(long callUid);

    /** isResume tells whether the check was repeated for a restored screen. */
    void authFailed(String reason, long callUid, boolean isResume);

    long callUid();
}
