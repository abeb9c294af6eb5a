package orders;

import org.json.JSONObject;

/**
 * The user's trading presets as the order rules carry them ("orderPresets" in the rules' JSON):
 * the preset set's name, the time in force for market orders, an error about the presets, the
 * URL of a message to show, and whether the account gets the IBKR EU costs report.
 */
public class OrderPresets {
    private final JSONObject m_json;

    public OrderPresets(JSONObject json) {
        m_json = json != null ? json : new JSONObject();
    }

    public String mktTif() {
        return m_json.optString("mktTif", null);
    }

    public String errorMessage() {
        return m_json.optString("errorMessage", null);
    }

    public String displayMessageUrl() {
        return m_json.optString("displayMessageUrl", null);
    }

    public boolean isIbkrEuCostReportEligible() {
        return m_json.optBoolean("ibkrEuCostReportEligible");
    }

    /** True when the presets come from a named preset set. */
    public boolean supportsPresetName() {
        return m_json.has("presetsName");
    }

    public String presetsName() {
        return m_json.optString("presetsName", null);
    }
}
