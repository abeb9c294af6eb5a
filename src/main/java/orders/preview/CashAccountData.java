package orders.preview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cash lines of a cash account's what-if preview: a label, its values (now, change, after) and
 * a style ("header" for a heading line) each ([{"label", "values": [...], "style"}]).
 */
public class CashAccountData {
    private final List<CashAccountDataLine> m_lines;

    public CashAccountData(List<CashAccountDataLine> lines) {
        m_lines = Collections.unmodifiableList(lines);
    }

    /** The lines of the JSON array; null when there is none. */
    public static CashAccountData fromJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        final List<CashAccountDataLine> lines = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject line = array.optJSONObject(i);
            if (line == null) {
                continue;
            }
            final List<String> values = new ArrayList<>();
            final JSONArray jsonValues = line.optJSONArray("values");
            for (int j = 0; jsonValues != null && j < jsonValues.length(); j++) {
                values.add(jsonValues.optString(j));
            }
            lines.add(new CashAccountDataLine(line.optString("label"), values, line.optString("style", null)));
        }
        return new CashAccountData(lines);
    }

    public List<CashAccountDataLine> lines() {
        return m_lines;
    }

    /** One line of the cash preview. */
    public static class CashAccountDataLine {
        private final String m_label;
        private final List<String> m_values;
        private final String m_style;

        public CashAccountDataLine(String label, List<String> values, String style) {
            m_label = label;
            m_values = values;
            m_style = style;
        }

        public String label() {
            return m_label;
        }

        public List<String> values() {
            return m_values;
        }

        public String style() {
            return m_style;
        }
    }
}
