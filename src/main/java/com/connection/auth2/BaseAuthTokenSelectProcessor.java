package com.connection.auth2;

import com.ib.auth.AuthToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import login.LoginProcessor;

/**
 * Lets the user pick which of several second-factor devices to use: it holds the devices the
 * server offered, and the answer is the chosen device's id (empty for read-only access). The
 * request's first byte holds flags (READ_ONLY_ALLOWED), the rest the "id=name" lines.
 */
public class BaseAuthTokenSelectProcessor extends BaseAuthProcessor {
    /** Flag of the request: the user may log in read-only instead. */
    public static final int READ_ONLY_ALLOWED = 1;

    private final ArrayList<AuthToken> m_tokens;

    public BaseAuthTokenSelectProcessor(int authType, String challenge) {
        super(authType, challenge);
        m_tokens = new ArrayList<>();
        Map<String, String> names = LoginProcessor.getOrCreateAuthTokenNamesMap();
        for (String line : (challenge != null ? challenge : "").split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                names.put(line.substring(0, eq), line.substring(eq + 1));
                m_tokens.add(AuthToken.parseToken(line.substring(0, eq), names));
            }
        }
    }

    /** The processor of the server's offer of devices. */
    public static BaseAuthTokenSelectProcessor fromRequest(AuthenticationMessageXYZ request) {
        byte[] payload = request.payload();
        return new BaseAuthTokenSelectProcessor(payload.length > 0 ? payload[0] : 0,
                payload.length > 1 ? new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8) : null);
    }

    /** Whether the server lets the user log in read-only instead of giving the second factor. */
    public boolean readOnlyAllowed() {
        return (authType() & READ_ONLY_ALLOWED) != 0;
    }

    /** The devices offered, in the server's order. */
    public ArrayList<AuthToken> tokens() {
        return m_tokens;
    }

    @Override
    public byte[] response(String tokenId) {
        return AuthenticationMessageXYZ.tokenSelectResponse(tokenId);
    }
}
