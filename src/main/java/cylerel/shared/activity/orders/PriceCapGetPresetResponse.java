package cylerel.shared.activity.orders;

import org.json.JSONObject;

/**
 * The user's saved price cap preset of a contract and side, as the server keeps it; empty when
 * none was saved.
 */
public class PriceCapGetPresetResponse {
    private final PriceCapData m_preset;

    public PriceCapGetPresetResponse(JSONObject json) {
        m_preset = json != null && json.has("values") ? PriceCapData.fromJson(json.optJSONObject("values")) : null;
    }

    public PriceCapData preset() {
        return m_preset;
    }
}
