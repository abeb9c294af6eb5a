package com.connection.util;

import com.connection.auth2.XYZSessionTokenEncryptionData;
import com.connection.auth2.XYZSessionTokenType;

/** Encrypts and decrypts the session tokens the app keeps, with a key of the device. */
public interface ISecurityProvider {
    XYZSessionTokenEncryptionData encryptData(byte[] data, XYZSessionTokenType type);

    XYZSessionTokenEncryptionData decryptData(XYZSessionTokenEncryptionData data, XYZSessionTokenType type);
}
