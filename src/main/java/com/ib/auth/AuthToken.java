package com.ib.auth;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A second-factor device of a user, named by the id the server gives it. NONE stands for "no
 * device" (read-only access).
 */
public class AuthToken implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final AuthToken NONE = new AuthToken("", "");

    private final String m_id;
    private final String m_displayName;

    public AuthToken(String id, String displayName) {
        m_id = id;
        m_displayName = displayName;
    }

    public String id() {
        return m_id;
    }

    public String displayName() {
        return m_displayName;
    }

    /** The text parseToken reads back: the id. */
    public String encode() {
        return m_id;
    }

    /**
     * Reads an encoded token. The name comes from the names map (id to display name) and is the
     * id itself when the map has none. An empty text gives NONE.
     */
    public static AuthToken parseToken(String encoded, Map<String, String> names) {
        String id = encoded != null ? encoded.trim() : "";
        if (id.isEmpty()) {
            return NONE;
        }
        String name = names != null ? names.get(id) : null;
        return new AuthToken(id, name != null ? name : id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return Objects.equals(m_id, ((AuthToken) obj).m_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_id);
    }

    @Override
    public String toString() {
        return m_id.isEmpty() ? "AuthToken[NONE]" : "AuthToken[" + m_id + "]";
    }
}
