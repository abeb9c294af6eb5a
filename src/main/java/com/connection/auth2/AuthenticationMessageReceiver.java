package com.connection.auth2;

import com.connection.util.ILog;

import java.util.Arrays;

/**
 * Decodes binary authentication messages framed as Util.extendForAuthHandler frames them: a
 * 4-byte length, then the body (protocol byte, kind byte, payload).
 */
public class AuthenticationMessageReceiver {
    private final ILog m_log;

    public AuthenticationMessageReceiver(ILog log) {
        m_log = log;
    }

    /** The decoded message, or null when the bytes are too short or the protocol is unknown. */
    public AuthenticationMessage fromByteArray(byte[] framed) {
        if (framed == null || framed.length < 6) {
            m_log.warning("AuthenticationMessageReceiver: message too short");
            return null;
        }
        int protocol = framed[4] & 0xff;
        int kind = framed[5] & 0xff;
        byte[] payload = Arrays.copyOfRange(framed, 6, framed.length);
        switch (protocol) {
            case AuthenticationMessageXYZ.PROTOCOL:
                return new AuthenticationMessageXYZ(kind, payload);
            case AuthenticationMessageST.PROTOCOL:
                return new AuthenticationMessageST(kind, payload);
            case AuthenticationMessageSWTK.PROTOCOL:
                return new AuthenticationMessageSWTK(kind, payload);
            default:
                m_log.warning("AuthenticationMessageReceiver: unknown protocol " + protocol);
                return null;
        }
    }
}
