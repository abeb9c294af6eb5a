/*
 * Holds one loaded session token entry: the user name (kept only in encrypted form), the token
 * bytes, the token type, a flag word, a timestamp, a short hash and a region. Instances are
 * immutable. The static factories and cloneAndUpdateTimeStamp build new entries that change one
 * field and copy the rest. They pass the decrypted user back through the full constructor, which
 * encrypts it again. Flag bits are tested through XYZSessionToken, and getEncryptedData turns the
 * bytes plus the fallback flag into encryption data.
 */
package com.connection.auth2;

import com.connection.util.BaseUtils;
import com.ib.utils.IbCommonUtils;

import java.util.Arrays;
import java.util.Date;

import utils.DateFormatHelper;

public class LoadedTokenData {
    /**
     * A single seed shared by every instance, created once when the class loads; the constructor's
     * encrypt and user()'s decrypt both depend on it.
     */
    public static final byte[] SEED = IbCommonUtils.createSecureSeed();

    public final String m_encryptedUser;
    public final TokenByteData m_byteData;
    public final XYZSessionTokenType m_tokenType;
    public final long m_flags;
    public final long m_timestamp;
    public final String m_region;

    public final String m_shortTokenHash;

    public LoadedTokenData(String user, TokenByteData byteData, XYZSessionTokenType tokenType) {
        this(user, byteData, tokenType, 0);
    }

    public LoadedTokenData(String user, TokenByteData byteData, XYZSessionTokenType tokenType, long timestamp) {
        this(user, byteData, tokenType, timestamp, 0, "", null);
    }

    public LoadedTokenData(String user, TokenByteData byteData, XYZSessionTokenType tokenType, long timestamp, String shortTokenHash) {
        this(user, byteData, tokenType, timestamp, 0, shortTokenHash, null);
    }

    public LoadedTokenData(String user, TokenByteData byteData, XYZSessionTokenType tokenType, long timestamp, long flags, String shortTokenHash) {
        this(user, byteData, tokenType, timestamp, flags, shortTokenHash, null);
    }

    /**
     * Every shorter constructor ends here, with defaults of timestamp 0, flags 0, an empty
     * shortTokenHash and a null region.
     */
    public LoadedTokenData(String user, TokenByteData byteData, XYZSessionTokenType tokenType, long timestamp, long flags, String shortTokenHash, String region) {
        m_encryptedUser = BaseUtils.encrypt(user, SEED);
        m_byteData = byteData;
        m_tokenType = tokenType;
        m_timestamp = timestamp;
        m_flags = flags;
        m_shortTokenHash = shortTokenHash;
        m_region = region;
    }

    public LoadedTokenData cloneAndUpdateTimeStamp() {
        // Decrypts the user and encrypts it again on the way, and replaces only the timestamp,
        // with the current time in milliseconds.
        return new LoadedTokenData(user(), m_byteData, m_tokenType, System.currentTimeMillis(), m_flags, m_shortTokenHash, m_region);
    }

    public static LoadedTokenData createDisabled(XYZSessionTokenType tokenType) {
        // A disabled entry has an empty user name, TokenByteData.EMPTY_READ as its bytes, and
        // timestamp and flags at 0.
        return new LoadedTokenData("", TokenByteData.EMPTY_READ, tokenType);
    }

    public static LoadedTokenData createMarkedForRemove(final LoadedTokenData loadedTokenData) {
        // ORs the remove flag in, so marking an entry that is already marked leaves its flags as
        // they were. For example, flags 0 become MARKED_FOR_REMOVE_FLAG, and
        // createUnMarkedForRemove turns that back into 0.
        return new LoadedTokenData(loadedTokenData.user(), loadedTokenData.byteData(), loadedTokenData.tokenType(), loadedTokenData.timestamp(), loadedTokenData.flags() | XYZSessionToken.MARKED_FOR_REMOVE_FLAG, loadedTokenData.shortTokenHash(), loadedTokenData.region());
    }

    /**
     * Expects an entry that is already marked. XOR with MARKED_FOR_REMOVE_FLAG flips that bit
     * rather than forcing it off.
     */
    public static LoadedTokenData createUnMarkedForRemove(final LoadedTokenData loadedTokenData) {
        return new LoadedTokenData(loadedTokenData.user(), loadedTokenData.byteData(), loadedTokenData.tokenType(), loadedTokenData.timestamp(), loadedTokenData.flags() ^ XYZSessionToken.MARKED_FOR_REMOVE_FLAG, loadedTokenData.shortTokenHash(), loadedTokenData.region());
    }

    @Override
    public String toString() {
        // Flags are printed only when non-zero, the time-stamp only when it is not 0, and the
        // region only when BaseUtils.isNotNull accepts it. The user and the short hash are never
        // printed.
        return "LoadedTokenData:" + m_tokenType + " " + m_byteData + (m_flags != 0 ? XYZSessionToken.logFlags(m_flags) : "") + (m_timestamp != 0 ? " time-stamp=" + DateFormatHelper.formatFixDateEng(new Date(m_timestamp)) : "")+(BaseUtils.isNotNull(m_region)?" region="+m_region:"") ;
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, with shortTokenHash and region left out,
        // so equal entries get equal hashes. It hashes the byte contents, not the array identity.
        return m_tokenType.hashCode() + Long.valueOf(m_flags).hashCode() + Long.valueOf(m_timestamp).hashCode()
                + BaseUtils.notNull(user()).hashCode() + Arrays.hashCode(byteData().bytes());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        LoadedTokenData other = (LoadedTokenData) obj;
        // Compares the decrypted user names rather than the stored ciphertext, and the byte
        // contents rather than the array references. Region is not compared.
        return BaseUtils.equals(m_tokenType, other.m_tokenType) &&
                m_flags == other.m_flags &&
                m_timestamp == other.m_timestamp &&
                BaseUtils.equals(user(), other.user()) &&
                Arrays.equals(byteData().bytes(), other.byteData().bytes()) &&
                BaseUtils.equals(m_shortTokenHash, other.m_shortTokenHash);
    }

    public TokenByteData byteData() {
        return m_byteData;
    }

    public long flags() {
        return m_flags;
    }

    public String region() {
        return m_region;
    }

    public String shortTokenHash() {
        return m_shortTokenHash;
    }

    public long timestamp() {
        return m_timestamp;
    }

    public XYZSessionTokenType tokenType() {
        return m_tokenType;
    }

    public boolean isMarkedForRemove() {
        return XYZSessionToken.isMarkedForRemove(m_flags);
    }

    public XYZSessionTokenEncryptionData getEncryptedData() {
        final EncryptionType encryptionType;
        // Entries with the fallback flag are handed on as FALLBACK encryption, and all others as
        // NATIVE_API.
        if (XYZSessionToken.isFallBackEncrypted(m_flags)) {
            encryptionType = EncryptionType.FALLBACK;
        } else {
            encryptionType = EncryptionType.NATIVE_API;
        }
        return XYZSessionTokenEncryptionData.create(byteData().bytes(), encryptionType);
    }

    public boolean disabled() {
        return BaseUtils.isNull(user());
    }

    public String user() {
        // Decrypts with the shared SEED on every call, so the plain name is never stored in a
        // field.
        return BaseUtils.decrypt(m_encryptedUser, SEED);
    }
}
