package cylerel.shared.activity.orders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The price cap the user chose on the ticket; it is saved as a preset and sent with the order
 * rules request.
 */
public class PriceCapData {
    private final Double m_priceCap;

    public PriceCapData(Double priceCap) {
        m_priceCap = priceCap;
    }

    public Double priceCap() {
        return m_priceCap;
    }

    /** {"priceCap": value}; no value, no key. */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        if (m_priceCap != null) {
            json.put("priceCap", m_priceCap.doubleValue());
        }
        return json;
    }
}
