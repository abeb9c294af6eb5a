package com.connection.auth2;

/** Re-authenticates a login with the stored trusted-session token (TST) instead of a password. */
public interface ITstAuthProcessor {
}
