package com.connection.auth2;

/** Runs the authentication exchange of one login. */
public abstract class BaseAuthenticationHandler {

    /** How an authentication starts: the protocol used and whether a stored token replaces the password. */
    public static class AuthConfig {
        private final int m_protocol;
        private final boolean m_withToken;

        public AuthConfig(int protocol, boolean withToken) {
            m_protocol = protocol;
            m_withToken = withToken;
        }

        public int protocol() {
            return m_protocol;
        }

        public boolean withToken() {
            return m_withToken;
        }
    }
}
