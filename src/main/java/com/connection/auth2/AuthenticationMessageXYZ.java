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
    /** The server offers the user's second-factor devices: the payload is "id=name" lines (UTF-8). */
    public static final int TOKEN_SELECT_REQUEST = 7;
    /** The client's choice of device: the payload is its id (UTF-8); empty asks for read-only access. */
    public static final int TOKEN_SELECT_RESPONSE = 8;

    public AuthenticationMessageXYZ(int kind, byte[] payload) {
        super(kind, payload);
    }

    public boolean isClientProofMsg() {
        return kind() == CLIENT_PROOF;
    }

    public boolean isSecondFactorRequest() {
        return kind() == SECOND_FACTOR_REQUEST;
    }

    public boolean isTokenSelectRequest() {
        return kind() == TOKEN_SELECT_REQUEST;
    }

    /** The framed second-factor response carrying the code. */
    public static byte[] secondFactorResponse(String code) {
        return response(SECOND_FACTOR_RESPONSE, code);
    }

    /** The framed choice of device: its id, or empty for read-only access. */
    public static byte[] tokenSelectResponse(String tokenId) {
        return response(TOKEN_SELECT_RESPONSE, tokenId);
    }

    private static byte[] response(int kind, String code) {
        byte[] codeBytes = code.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[codeBytes.length + 2];
        body[0] = PROTOCOL;
        body[1] = (byte) kind;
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
