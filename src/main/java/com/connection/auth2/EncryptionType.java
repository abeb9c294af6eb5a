package com.connection.auth2;

/**
 * How stored token bytes were encrypted: by the platform key store, or by the fallback cipher
 * used when the key store fails.
 */
public enum EncryptionType {
    FALLBACK,
    NATIVE_API
}
