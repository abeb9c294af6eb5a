package account;

import com.connection.fix.FixUtils;

import java.util.regex.Pattern;

import messages.BaseMessage;
import messages.tags.FixTags;

/**
 * A compliance annotation on an account value: its id, a condition level (above 0 means the
 * annotation icon is shown) and an optional subtitle. On the wire the three are separated by
 * FixUtils.FLD_SEP.
 */
public class AccountAnnotateData {
    private final String m_id;
    private final Integer m_condition;
    private final String m_subtitle;

    public AccountAnnotateData(String id, Integer condition, String subtitle) {
        m_id = id;
        m_condition = condition;
        m_subtitle = subtitle;
    }

    /** An annotation known only by its id. */
    public static AccountAnnotateData create(String id) {
        return new AccountAnnotateData(id, null, null);
    }

    /** The annotation carried by a market-data message, or null when it carries none. */
    public static AccountAnnotateData createFromBaseMessage(BaseMessage msg) {
        String value = FixTags.COMPLIANCE_ANNOTATE_FIELD.get(msg);
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] fields = value.split(Pattern.quote(String.valueOf(FixUtils.FLD_SEP)), -1);
        Integer condition = null;
        if (fields.length > 1) {
            try {
                condition = Integer.valueOf(fields[1].trim());
            } catch (NumberFormatException e) {
                condition = null;
            }
        }
        String subtitle = fields.length > 2 && !fields[2].isEmpty() ? fields[2] : null;
        return new AccountAnnotateData(fields[0], condition, subtitle);
    }

    public String id() {
        return m_id;
    }

    public Integer condition() {
        return m_condition;
    }

    public String subtitle() {
        return m_subtitle;
    }

    @Override
    public String toString() {
        return "AccountAnnotateData[" + m_id + ", condition=" + m_condition + "]";
    }
}
