package com.connection.auth2;

/** A message of the session-token (ST) protocol, which logs in with a stored token. */
public class AuthenticationMessageST extends AuthenticationMessage {
    /** Protocol byte of the ST messages. */
    public static final int PROTOCOL = 2;
    /** The client's response to the server's token challenge. */
    public static final int CLIENT_RESPONSE = 2;

    public AuthenticationMessageST(int kind, byte[] payload) {
        super(kind, payload);
    }

    public boolean isClientResponseMsg() {
        return kind() == CLIENT_RESPONSE;
    }

    /** The framed client response that logs in with the stored session token's bytes. */
    public static byte[] clientResponse(byte[] token) {
        byte[] body = new byte[token.length + 2];
        body[0] = PROTOCOL;
        body[1] = CLIENT_RESPONSE;
        System.arraycopy(token, 0, body, 2, token.length);
        return Util.extendForAuthHandler(body);
    }
}
