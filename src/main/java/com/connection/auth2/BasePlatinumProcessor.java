package com.connection.auth2;

/**
 * The second factor by a challenge/response device (platinum card or IB Key): the user enters the
 * device's response to the challenge. A challenge that the IB Key app on the device may sign
 * (sDSA) comes with the app's challenge and the verifier, a line each after the challenge.
 */
public class BasePlatinumProcessor extends BaseAuthProcessor {
    private final String m_sdsaChallenge;
    private final String m_verifier;

    public BasePlatinumProcessor(int authType, String challenge) {
        this(authType, challenge != null ? challenge.split("\n") : new String[1]);
    }

    private BasePlatinumProcessor(int authType, String[] lines) {
        super(authType, lines[0]);
        m_sdsaChallenge = lines.length > 2 ? lines[1] : null;
        m_verifier = lines.length > 2 ? lines[2] : null;
    }

    /** The challenge for the IB Key app (hex), or null. */
    public String sdsaChallenge() {
        return m_sdsaChallenge;
    }

    /** The verifier of the two challenges, or null. */
    public String verifier() {
        return m_verifier;
    }
}
