/*
 * Keeps one token as seven preferences, each named by the key prefix plus a suffix: for the prefix
 * "st_token" these include "st_token.bytes" and "st_token.type". tokenData(data) writes all seven
 * in one edit, tokenData() reads them back into a LoadedTokenData, and clearTokenData removes all
 * seven. Only the ".type" entry decides whether a token counts as stored.
 */
package cylerel.shared.persistent;

import android.content.SharedPreferences;
import android.util.Base64;

import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionTokenType;

/**
 * One stored session token in SharedPreferences, under a key prefix. The token bytes are stored as
 * given (already encrypted by the caller), in Base64.
 */
public class TokenStorage {
    private final SharedPreferences m_prefs;
    private final String m_key;

    public TokenStorage(SharedPreferences prefs, String key) {
        m_prefs = prefs;
        m_key = key;
    }

    public boolean hasTokenData() {
        // Only the type key is checked, so a token counts as stored exactly while ".type" exists.
        return m_prefs.contains(m_key + ".type");
    }

    /**
     * The stored token, or null when none is stored.
     */
    public LoadedTokenData tokenData() {
        // Checking first also means the type string passed to valueOf below is never null.
        if (!hasTokenData()) {
            return null;
        }
        // Decodes with NO_WRAP, the same flag used when writing, and marks the bytes as
        // storage-encrypted, as they were given.
        byte[] bytes = Base64.decode(m_prefs.getString(m_key + ".bytes", ""), Base64.NO_WRAP);
        return new LoadedTokenData(
                m_prefs.getString(m_key + ".user", ""),
                new TokenByteData(bytes, TokenByteData.ENCRYPTION.STORAGE),
                XYZSessionTokenType.valueOf(m_prefs.getString(m_key + ".type", null)),
                m_prefs.getLong(m_key + ".timestamp", 0L),
                m_prefs.getLong(m_key + ".flags", 0L),
                m_prefs.getString(m_key + ".shortTokenHash", ""),
                m_prefs.getString(m_key + ".region", null));
    }

    public void tokenData(LoadedTokenData data) {
        // All entries go into one editor and one apply, so they change together in memory while
        // the disk write runs in the background.
        m_prefs.edit()
                .putString(m_key + ".user", data.user())
                .putString(m_key + ".bytes", Base64.encodeToString(data.byteData().bytes(), Base64.NO_WRAP))
                .putString(m_key + ".type", data.tokenType().name())
                .putLong(m_key + ".timestamp", data.timestamp())
                .putLong(m_key + ".flags", data.flags())
                .putString(m_key + ".shortTokenHash", data.shortTokenHash())
                .putString(m_key + ".region", data.region())
                .apply();
    }

    public void clearTokenData() {
        // Removing ".type" makes hasTokenData false, so tokenData() returns null from then on.
        m_prefs.edit()
                .remove(m_key + ".user")
                .remove(m_key + ".bytes")
                .remove(m_key + ".type")
                .remove(m_key + ".timestamp")
                .remove(m_key + ".flags")
                .remove(m_key + ".shortTokenHash")
                .remove(m_key + ".region")
                .apply();
    }
}
