package AlvoVik;

import org.json.JSONObject;

/** An account that direct debits can be taken from, and whether it is enrolled for them. */
public class DirectDebitsAccount {
    private final String m_accountId;
    private final boolean m_enrolled;

    public DirectDebitsAccount(String accountId, boolean enrolled) {
        m_accountId = accountId;
        m_enrolled = enrolled;
    }

    /** Reads {"accountId":"U123","enrolled":true}; a missing flag means not enrolled. */
    public static DirectDebitsAccount fromJson(JSONObject json) {
        return new DirectDebitsAccount(json.optString("accountId"), json.optBoolean("enrolled"));
    }

    public String accountId() {
        return m_accountId;
    }

    public boolean enrolled() {
        return m_enrolled;
    }

    @Override
    public String toString() {
        return "DirectDebitsAccount[" + m_accountId + (m_enrolled ? ", enrolled" : "") + "]";
    }
}
