/*
 * Holds the inputs for one challenge flow, filled by chaining setters that each return this. The
 * challenge, verifier and seamless URL strings sit in EncryptedStringParam holders and are read
 * back through get(). The flags and the arrival time are plain public fields.
 */
package cylerel.activity.ibkey.challenge;

import com.ib.factory.EncryptedStringParam;

public class IbKeyChallengeParams {
    /**
     * Shared instance with no challenge set.
     */
    public static final IbKeyChallengeParams EMPTY = new IbKeyChallengeParams(null);
    public final EncryptedStringParam m_challenge = new EncryptedStringParam();
    public boolean m_allowRo;
    public boolean m_contactUsPin;
    public boolean m_multipleSecondFactor;
    public final EncryptedStringParam m_verifier = new EncryptedStringParam();
    public final EncryptedStringParam m_seamlessAuthUrl = new EncryptedStringParam();
    public long m_seamlessArrivalTime;

    /**
     * @param challenge value or null
     */
    public IbKeyChallengeParams(String challenge) {
        // null is accepted and stored as the challenge value.
        m_challenge.set(challenge);
    }

    public IbKeyChallengeParams seamlessAuthUrl(String seamlessAuthUrl) {
        m_seamlessAuthUrl.set(seamlessAuthUrl);
        return this;
    }

    public IbKeyChallengeParams verifier(String verifier) {
        m_verifier.set(verifier);
        return this;
    }

    public String challenge() {
        return m_challenge.get();
    }
    
    public String verifier() {
        return m_verifier.get();
    }
    
    public String seamlessAuthUrl() {
        return m_seamlessAuthUrl.get();
    }

    /**
     * Checks only the challenge, so params built for a seamless URL or a contact-us PIN still
     * report empty.
     */
    public boolean empty() {
        return m_challenge.empty();
    }

    public IbKeyChallengeParams allowRo(boolean allowRo) {
        m_allowRo = allowRo;
        return this;
    }

    public boolean allowRo() {
        return m_allowRo;
    }

    public IbKeyChallengeParams contactUsPin(boolean contactUsPin) {
        m_contactUsPin = contactUsPin;
        return this;
    }

    public boolean contactUsPin() {
        return m_contactUsPin;
    }

    public IbKeyChallengeParams multipleSecondFactor(boolean multipleSecondFactor) {
        m_multipleSecondFactor = multipleSecondFactor;
        return this;
    }

    public boolean multipleSecondFactor() {
        return m_multipleSecondFactor;
    }

    public long seamlessArrivalTime() {
        return m_seamlessArrivalTime;
    }

    public IbKeyChallengeParams seamlessArrivalTime(long seamlessArrivalTime) {
        m_seamlessArrivalTime = seamlessArrivalTime;
        return this;
    }
}
