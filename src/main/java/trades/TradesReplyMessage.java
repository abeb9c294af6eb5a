package trades;

import java.util.ArrayList;
import java.util.List;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * One reply to a trades request: the trades in it, each starting with its EXECUTION_ID field.
 * The first reply holds all trades of the request; later ones the new or changed trades.
 */
public class TradesReplyMessage {
    private final List<Trade> m_trades = new ArrayList<>();
    private final boolean m_first;

    public TradesReplyMessage(MessageProxy reply, boolean first) {
        m_first = first;
        List<List<FixToken>> parts = FixParsingHelper.splitByMarkersToList(
                type -> type == FixTags.EXECUTION_ID.fixId(), reply.message(), false);
        for (List<FixToken> part : parts) {
            BaseMessage trade = new BaseMessage(reply.type());
            for (FixToken token : part) {
                trade.add(FixTags.description(token.tag()).fromString(token.getString()));
            }
            m_trades.add(new Trade(trade));
        }
    }

    public boolean first() {
        return m_first;
    }

    public List<Trade> trades() {
        return m_trades;
    }

    @Override
    public String toString() {
        return "TradesReplyMessage[first=" + m_first + ", trades=" + m_trades + "]";
    }
}
