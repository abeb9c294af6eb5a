package com.connection.auth2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The session tokens available for one login attempt, in the order they should be tried.
 */
public class LoadedTokenDataList extends ArrayList<LoadedTokenData> {

    /** Whether a token read may come from the decrypted copy kept in memory. */
    public enum ReadTokensMode {
        /** The in-memory copy is used while it still matches the stored record. */
        ALLOW_CACHED,
        /** The stored record is decrypted again. */
        FROM_STORAGE
    }

    /** Null entries are skipped. */
    public LoadedTokenDataList(LoadedTokenData... tokens) {
        if (tokens != null) {
            for (LoadedTokenData token : tokens) {
                if (token != null) {
                    add(token);
                }
            }
        }
    }

    public LoadedTokenDataList(Collection<? extends LoadedTokenData> tokens) {
        if (tokens != null) {
            for (LoadedTokenData token : tokens) {
                if (token != null) {
                    add(token);
                }
            }
        }
    }

    /** The first usable token, or null. */
    public LoadedTokenData getAny() {
        for (LoadedTokenData token : this) {
            if (!token.disabled()) {
                return token;
            }
        }
        return null;
    }

    /** The first usable soft or zenith token, which is what the ST login uses, or null. */
    public LoadedTokenData st() {
        for (LoadedTokenData token : this) {
            XYZSessionTokenType type = token.tokenType();
            if (!token.disabled() && type != null && (type.isSoft() || type.isZenith())) {
                return token;
            }
        }
        return null;
    }
}
