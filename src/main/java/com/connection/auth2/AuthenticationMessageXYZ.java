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

    public AuthenticationMessageXYZ(int kind, byte[] payload) {
        super(kind, payload);
    }

    public boolean isClientProofMsg() {
        return kind() == CLIENT_PROOF;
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
