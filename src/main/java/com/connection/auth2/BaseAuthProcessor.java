package com.connection.auth2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Drives one second-factor exchange of a login: it holds what the server asked for (the auth
 * type and its challenge, if any) and turns the code the user enters into the message for the
 * server.
 */
public class BaseAuthProcessor {
    private final int m_authType;
    private final String m_challenge;

    public BaseAuthProcessor(int authType, String challenge) {
        m_authType = authType;
        m_challenge = challenge;
    }

    /**
     * The processor for the server's second-factor request: security-code card (1), challenge
     * device (4), or a plain code (2 temporary code, 3/7 mobile auth app, 8 one-time pass code).
     */
    public static BaseAuthProcessor fromRequest(AuthenticationMessageXYZ request) {
        byte[] payload = request.payload();
        int authType = payload.length > 0 ? payload[0] & 0xff : 0;
        String challenge = payload.length > 1
                ? new String(Arrays.copyOfRange(payload, 1, payload.length), StandardCharsets.UTF_8) : null;
        switch (authType) {
            case 1:
                return new BaseBingoProcessor(authType, challenge);
            case 4:
                return new BasePlatinumProcessor(authType, challenge);
            default:
                return new BaseAuthProcessor(authType, challenge);
        }
    }

    public int authType() {
        return m_authType;
    }

    /** The challenge the server sent with the request, or null. */
    public String challenge() {
        return m_challenge;
    }

    /** The framed auth message that answers the request with the code. */
    public byte[] response(String code) {
        return AuthenticationMessageXYZ.secondFactorResponse(code);
    }
}
