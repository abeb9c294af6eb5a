package contract;

import messages.BaseMessage;
import messages.tags.FixTags;

/** A contract search request: the text typed, and optionally what it is and where to look. */
public class ContractMessage extends BaseMessage {
    /** Message type of a contract search. */
    public static final String TYPE = "S";

    /** What the search text is. */
    public enum SearchBy {
        SYMBOL,
        NAME
    }

    /** What is searched for: contracts, or the industries contracts belong to. */
    public enum SearchType {
        CONTRACT,
        INDUSTRY
    }

    public ContractMessage() {
        super(TYPE);
    }

    /**
     * The search request with a new request id; null arguments are left out.
     * @param exchange the exchange to search on, "*" for all
     */
    public static ContractMessage createRequest(String text, SearchBy by, String symbol, SearchType type,
                                                String exchange, String currency) {
        ContractMessage msg = new ContractMessage();
        msg.addRequestId();
        msg.add(FixTags.SEARCH_TEXT.mkTag(text));
        msg.add(FixTags.SEARCH_BY.mkTag(by == null ? null : by.name()));
        msg.add(FixTags.SYMBOL.mkTag(symbol));
        msg.add(FixTags.SEARCH_TYPE.mkTag(type == null ? null : type.name()));
        msg.add(FixTags.LISTING_EXCHANGE.mkTag(exchange));
        msg.add(FixTags.CURRENCY.mkTag(currency));
        return msg;
    }
}
