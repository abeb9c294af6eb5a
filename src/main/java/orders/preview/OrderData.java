package orders.preview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The order rows of a what-if preview as the server lays them out: a label, a value and an
 * optional tooltip each ([{"label", "value", "tooltip"}]).
 */
public class OrderData {
    private final List<OrderDataRow> m_rows;

    public OrderData(List<OrderDataRow> rows) {
        m_rows = Collections.unmodifiableList(rows);
    }

    /** The rows of the JSON array; null when there is none. */
    public static OrderData fromJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        final List<OrderDataRow> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject row = array.optJSONObject(i);
            if (row != null) {
                rows.add(new OrderDataRow(row.optString("label"), row.optString("value"), row.optString("tooltip", null)));
            }
        }
        return new OrderData(rows);
    }

    public List<OrderDataRow> getRows() {
        return m_rows;
    }

    /** One row of the preview. */
    public static class OrderDataRow {
        private final String m_label;
        private final String m_value;
        private final String m_tooltipText;

        public OrderDataRow(String label, String value, String tooltipText) {
            m_label = label;
            m_value = value;
            m_tooltipText = tooltipText;
        }

        public String getLabel() {
            return m_label;
        }

        public String getValue() {
            return m_value;
        }

        public String getTooltipText() {
            return m_tooltipText;
        }
    }
}
