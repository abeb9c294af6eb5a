package orders;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The compliance of a municipal bond order from the order rules: the prompt the user confirms
 * before the order goes out, the compliance string the order then carries, and the comparable
 * bonds to show beside the ticket.
 */
public class MuniCompliance {
    private final String m_promptMsg;
    private final String m_compliance;
    private final List<String> m_comparableBonds = new ArrayList<>();

    public MuniCompliance(JSONObject json) {
        m_promptMsg = json.optString("promptMsg", null);
        m_compliance = json.optString("compliance", null);
        JSONArray bonds = json.optJSONArray("comparableBonds");
        for (int i = 0; bonds != null && i < bonds.length(); i++) {
            m_comparableBonds.add(bonds.optString(i));
        }
    }

    /** The prompt (HTML) to confirm, or null for none. */
    public String promptMsg() {
        return m_promptMsg;
    }

    /** What the order sends as its muni compliance. */
    public String compliance() {
        return m_compliance;
    }

    /** The comparable bonds, one description each; empty for none. */
    public List<String> comparableBonds() {
        return m_comparableBonds;
    }
}
