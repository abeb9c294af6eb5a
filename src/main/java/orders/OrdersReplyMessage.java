package orders;

import java.util.ArrayList;
import java.util.List;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * One reply to a live-orders request. Each order in it starts with its ORDER_ID field. The first
 * reply to a request holds every order that matches it; later ones hold the orders that changed,
 * and an order given by its ORDER_ID alone has gone.
 */
public class OrdersReplyMessage {
    private final List<BaseMessage> m_orders = new ArrayList<>();
    private final boolean m_first;

    public OrdersReplyMessage(MessageProxy reply, boolean first) {
        m_first = first;
        List<List<FixToken>> parts = FixParsingHelper.splitByMarkersToList(
                type -> type == FixTags.ORDER_ID.fixId(), reply.message(), false);
        for (List<FixToken> part : parts) {
            BaseMessage order = new BaseMessage(reply.type());
            for (FixToken token : part) {
                order.add(FixTags.description(token.tag()).fromString(token.getString()));
            }
            m_orders.add(order);
        }
    }

    public List<BaseMessage> orders() {
        return m_orders;
    }

    /**
     * Whether this is the first reply to the request, the one with all the orders.
     */
    public boolean isFirst() {
        return m_first;
    }

    @Override
    public String toString() {
        return "OrdersReplyMessage[first=" + m_first + ", orders=" + m_orders + "]";
    }
}
