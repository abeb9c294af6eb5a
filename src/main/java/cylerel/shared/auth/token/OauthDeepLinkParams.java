/*
 * Immutable, serializable holder for an OAuth deep link's region code and optional authorization
 * code, with equality and hashing that ignore letter case.
 */
package cylerel.shared.auth.token;

import com.connection.util.BaseUtils;

import java.io.Serializable;
import java.util.Objects;

import utils.S;

public final class OauthDeepLinkParams implements Serializable {
    public final String authCode;
    public final String regionCode;

    public OauthDeepLinkParams(String authCode, String regionCode) {
        this.authCode = authCode;
        this.regionCode = regionCode;
    }

    public OauthDeepLinkParams(String regionCode) {
        this(null, regionCode);
    }

    public final boolean hasAuthCode() {
        return BaseUtils.isNotNull(authCode);
    }

    @Override
    public boolean equals(Object obj) {
        // Both fields are compared case-insensitively, so hashCode must fold case the same way to
        // keep equal objects hashing alike.
        return obj instanceof OauthDeepLinkParams
                && S.equalsIgnoreCase(regionCode, ((OauthDeepLinkParams) obj).regionCode)
                && S.equalsIgnoreCase(authCode, ((OauthDeepLinkParams) obj).authCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ignoreCaseHash(authCode), ignoreCaseHash(regionCode));
    }

    /**
     * Applies the usual 31-multiplier hash over code points after upper- then lower-casing each
     * one. For example, "Ab" and "aB" both give 31*97+98 = 3105. Null hashes to 0.
     */
    private static int ignoreCaseHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public String toString() {
        return "DeepLinkParam::region=" + regionCode + "::authCode::" + authCode;
    }

    public final String getAuthCode() {
        return authCode;
    }

    public final String getRegionCode() {
        return regionCode;
    }
}
