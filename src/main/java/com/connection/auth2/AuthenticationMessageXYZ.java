package com.connection.auth2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message of the XYZ (SRP-like) password protocol. The client proof is cut to one step here:
 * its payload is SHA-256 of "user:password", sent with the login; no server challenge round.
 */
public class AuthenticationMessageXYZ extends AuthenticationMessage {
    /** Protocol byte of the XYZ messages. */
    public static final int PROTOCOL = 1;
    /** The client's proof that it knows the password. */
    public static final int CLIENT_PROOF = 3;
    /** The server asks for a second factor; the payload is the auth type byte, then the challenge (UTF-8, may be empty). */
    public static final int SECOND_FACTOR_REQUEST = 5;
    /** The client's second factor: the payload is the code the user typed (UTF-8). */
    public static final int SECOND_FACTOR_RESPONSE = 6;

    public AuthenticationMessageXYZ(int kind, byte[] payload) {
        super(kind, payload);
    }

    public boolean isClientProofMsg() {
        return kind() == CLIENT_PROOF;
    }

    public boolean isSecondFactorRequest() {
        return kind() == SECOND_FACTOR_REQUEST;
    }

    /** The framed second-factor response carrying the code. */
    public static byte[] secondFactorResponse(String code) {
        byte[] codeBytes = code.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[codeBytes.length + 2];
        body[0] = PROTOCOL;
        body[1] = SECOND_FACTOR_RESPONSE;
        System.arraycopy(codeBytes, 0, body, 2, codeBytes.length);
        return Util.extendForAuthHandler(body);
    }

    /** The framed client proof (4-byte length header, protocol, kind, payload) of the user and password. */
    public static byte[] clientProof(String user, String password) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] body = new byte[hash.length + 2];
        body[0] = PROTOCOL;
        body[1] = CLIENT_PROOF;
        System.arraycopy(hash, 0, body, 2, hash.length);
        return Util.extendForAuthHandler(body);
    }
}
