/*
 * Holds the order conditions as JSON text and the cost report as a JSON object, and merges
 * whichever are set into one JSON string for the request. Equality and hashing compare the cost
 * report by its serialized text.
 */
package orders;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON part of an order request: the order conditions and the cost report, each sent only
 * when set.
 */
public class OrderRequestPayload {
    private String m_orderConditions;
    private JSONObject m_costReport;

    public String getOrderConditions() {
        return m_orderConditions;
    }

    public void setOrderConditions(String orderConditions) {
        m_orderConditions = orderConditions;
    }

    public JSONObject getCostReport() {
        return m_costReport;
    }

    public void setCostReport(JSONObject costReport) {
        m_costReport = costReport;
    }

    /**
     * The JSON_PAYLOAD text: {"conditions": ..., "costReport": ...} with what is set, or null when
     * neither is.
     */
    public String creteResultJson() {
        // With nothing set the result is null, not an empty object "{}".
        if (m_orderConditions == null && m_costReport == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            if (m_orderConditions != null) {
                // The conditions text is parsed only here, so malformed text surfaces when the
                // JSON is built, as an IllegalArgumentException that carries the text.
                result.put("conditions", new JSONObject(m_orderConditions));
            }
            if (m_costReport != null) {
                result.put("costReport", m_costReport);
            }
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("order conditions are not a JSON object: " + m_orderConditions, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderRequestPayload other = (OrderRequestPayload) o;
        // The cost report is compared by its text because JSONObject does not define value
        // equality; hashCode uses the same text, so equal payloads hash alike.
        return Objects.equals(m_orderConditions, other.m_orderConditions)
                && Objects.equals(costReportText(), other.costReportText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_orderConditions, costReportText());
    }

    private String costReportText() {
        return m_costReport == null ? null : m_costReport.toString();
    }
}
