package com.connection.auth2;

/** A message of the mobile-authenticator (software token) second factor. */
public class AuthenticationMessageSWTK extends AuthenticationMessage {
    /** Protocol byte of the software-token messages. */
    public static final int PROTOCOL = 3;

    public AuthenticationMessageSWTK(int kind, byte[] payload) {
        super(kind, payload);
    }

    /** The enrolment data the server sends when the user must set up the mobile authenticator. */
    public static class SwtkConfig {
        private final byte[] m_data;

        public SwtkConfig(byte[] data) {
            m_data = data;
        }

        public byte[] data() {
            return m_data;
        }
    }
}
