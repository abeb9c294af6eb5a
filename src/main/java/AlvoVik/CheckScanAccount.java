package AlvoVik;

import org.json.JSONObject;

/** An account that scanned checks can be deposited to. */
public class CheckScanAccount {
    private final String m_accountId;

    public CheckScanAccount(String accountId) {
        m_accountId = accountId;
    }

    /** Reads {"accountId":"U123"}. */
    public static CheckScanAccount fromJson(JSONObject json) {
        return new CheckScanAccount(json.optString("accountId"));
    }

    public String accountId() {
        return m_accountId;
    }

    @Override
    public String toString() {
        return "CheckScanAccount[" + m_accountId + "]";
    }
}
