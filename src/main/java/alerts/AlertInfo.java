package alerts;

import java.util.ArrayList;

/**
 * An alert: its name, its notice's text (message) and where the notice goes (e-mail), whether it
 * is active, and its conditions.
 */
public class AlertInfo {
    private Long m_id;
    private String m_name;
    private String m_message;
    private String m_email;
    private boolean m_active;
    private final ArrayList<ConditionInfo> m_conditions = new ArrayList<>();

    /**
     * The server's id of the alert, or null for a new one.
     */
    public Long id() {
        return m_id;
    }

    public void id(Long id) {
        m_id = id;
    }

    public String name() {
        return m_name;
    }

    public void name(String name) {
        m_name = name;
    }

    /** The text of the alert's notice, or null for the server's own. */
    public String message() {
        return m_message;
    }

    public void message(String message) {
        m_message = message;
    }

    public String email() {
        return m_email;
    }

    public void email(String email) {
        m_email = email;
    }

    public boolean active() {
        return m_active;
    }

    public void active(boolean active) {
        m_active = active;
    }

    public ArrayList<ConditionInfo> conditions() {
        return m_conditions;
    }

    /**
     * One condition of an alert: its type (a ConditionType key), the contract ("conid@exchange",
     * or "symbol@exchange" with "*" for any), the operator and value, and how it joins the
     * condition before it ("a" for and, "o" for or).
     */
    public static class ConditionInfo {
        private String m_type;
        private String m_conidEx;
        private String m_contractDescription;
        private String m_operator;
        private String m_value;
        private String m_conditionTriggerMethod;
        private String m_logicBind;

        public String type() {
            return m_type;
        }

        public void type(String type) {
            m_type = type;
        }

        public String conidEx() {
            return m_conidEx;
        }

        public void conidEx(String conidEx) {
            m_conidEx = conidEx;
        }

        public String contractDescription() {
            return m_contractDescription;
        }

        public void contractDescription(String contractDescription) {
            m_contractDescription = contractDescription;
        }

        public String operator() {
            return m_operator;
        }

        public void operator(String operator) {
            m_operator = operator;
        }

        public String value() {
            return m_value;
        }

        public void value(String value) {
            m_value = value;
        }

        public String conditionTriggerMethod() {
            return m_conditionTriggerMethod;
        }

        public void conditionTriggerMethod(String conditionTriggerMethod) {
            m_conditionTriggerMethod = conditionTriggerMethod;
        }

        public String logicBind() {
            return m_logicBind;
        }

        public void logicBind(String logicBind) {
            m_logicBind = logicBind;
        }

        @Override
        public String toString() {
            return "ConditionInfo[" + m_type + " " + m_conidEx + " " + m_operator + " " + m_value + " " + m_logicBind + "]";
        }
    }

    private String m_status;
    private boolean m_triggered;
    private boolean m_repeatable;

    /** The server's status of the alert (an AlertStatus name), or null. */
    public String status() {
        return m_status;
    }

    public void status(String status) {
        m_status = status;
    }

    /** Whether the alert has fired. */
    public boolean isTriggered() {
        return m_triggered;
    }

    public void triggered(boolean triggered) {
        m_triggered = triggered;
    }

    /** Whether the alert stays active after it fires. */
    public boolean repeatable() {
        return m_repeatable;
    }

    public void repeatable(boolean repeatable) {
        m_repeatable = repeatable;
    }

    private boolean m_defaultDeliveryAvailable;

    /** Whether a condition of the alert is a trade condition. */
    public boolean hasTradeCondition() {
        for (ConditionInfo condition : m_conditions) {
            if (ConditionType.CONDITION_TRADE.key().equals(condition.type())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the server delivers the alert's notices without an e-mail address. */
    public boolean isDefaultDeliveryAvailable() {
        return m_defaultDeliveryAvailable;
    }

    public void defaultDeliveryAvailable(boolean available) {
        m_defaultDeliveryAvailable = available;
    }
}
