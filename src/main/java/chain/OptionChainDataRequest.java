package chain;

import messages.BaseMessage;
import messages.tags.FixTags;

/** A request for option chain data of a contract; so far the performance chart of a position. */
public class OptionChainDataRequest {
    /** Message type of option chain data requests. */
    public static final String TYPE = "OC";
    /** The kind of data of a performance chart request. */
    public static final String PERFORMANCE_CHART = "performance_chart";

    private final String m_kind;
    private final String m_conidEx;
    private final int m_quantity;

    private OptionChainDataRequest(String kind, String conidEx, int quantity) {
        m_kind = kind;
        m_conidEx = conidEx;
        m_quantity = quantity;
    }

    /** The profit and loss across underlying prices of a position of quantity in the contract. */
    public static OptionChainDataRequest createPerformanceChartRequest(String conidEx, int quantity) {
        return new OptionChainDataRequest(PERFORMANCE_CHART, conidEx, quantity);
    }

    public String kind() {
        return m_kind;
    }

    public String conidEx() {
        return m_conidEx;
    }

    public int quantity() {
        return m_quantity;
    }

    /** The message to send, with a new request id. */
    public BaseMessage createMessage() {
        BaseMessage msg = new BaseMessage(TYPE);
        msg.addRequestId();
        msg.add(FixTags.OPTION_CHAIN_DATA_KIND.mkTag(m_kind));
        msg.add(FixTags.CONIDEX.mkTag(m_conidEx));
        msg.add(FixTags.SIZE.mkTag(m_quantity));
        return msg;
    }

    @Override
    public String toString() {
        return "OptionChainDataRequest[" + m_kind + ", " + m_conidEx + ", " + m_quantity + "]";
    }
}
