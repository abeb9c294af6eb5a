package orders;

import contract.ConidEx;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.BaseDataRecord;
import utils.S;
import utils.StringUtils;

/**
 * One live order as an orders storage keeps it: the order's message from the live-orders reply,
 * keyed by its order id, plus the grouping the order lists work out for it.
 */
public class OrderDataRecord extends BaseDataRecord {
    private final BaseMessage m_message;
    private String m_topLevelOcaGroupId;
    private OrderItemGroupMetadata m_orderItemGroupMetadata;

    public OrderDataRecord(BaseMessage message) {
        m_message = message;
    }

    public BaseMessage message() {
        return m_message;
    }

    /**
     * The order id (a Long).
     */
    @Override
    public Object key() {
        return FixTags.ORDER_ID.get(m_message);
    }

    public String conidExch() {
        return FixTags.CONIDEX.get(m_message);
    }

    public ConidEx conidExchObj() {
        String conidExch = conidExch();
        return conidExch == null ? null : new ConidEx(conidExch);
    }

    public String symbol() {
        return FixTags.SYMBOL.get(m_message);
    }

    public String secType() {
        return FixTags.SEC_TYPE.get(m_message);
    }

    public String contractDescription1() {
        return FixTags.CONTRACT_DESCRIPTION_1.get(m_message);
    }

    public String contractDescription2() {
        return FixTags.CONTRACT_DESCRIPTION_2.get(m_message);
    }

    public String contractDescription4() {
        return FixTags.CONTRACT_DESCRIPTION_4.get(m_message);
    }

    /**
     * The first contract description, shortened the way the sec type shows it.
     */
    public String truncatedDescription() {
        return StringUtils.truncateDescription(secType(), contractDescription1());
    }

    /**
     * What the order lists sort the contract column by: the first description, else the symbol.
     */
    public String contractSortKey() {
        String description = contractDescription1();
        return description != null ? description : symbol();
    }

    public boolean isEventTrading() {
        return S.safeUnbox(FixTags.IS_EVENT_TRADING.get(m_message), false);
    }

    public String contractClarificationType() {
        return FixTags.CONTRACT_CLARIFICATION_TYPE.get(m_message);
    }

    public String extPosHolder() {
        return FixTags.EXTERNAL_POSITION_HOLDER.get(m_message);
    }

    public String account() {
        return FixTags.ACCOUNT.get(m_message);
    }

    public Character side() {
        return FixTags.SIDE.get(m_message);
    }

    public String orderType() {
        return FixTags.ORDER_TYPE.get(m_message);
    }

    public Number size() {
        return FixTags.SIZE.get(m_message);
    }

    public String currency() {
        return FixTags.CURRENCY.get(m_message);
    }

    public String orderStatus() {
        return FixTags.ORDER_STATUS.get(m_message);
    }

    public String orderDescription() {
        return FixTags.ORDER_DESCRIPTION.get(m_message);
    }

    /**
     * The short form of the order's description, as the order lists show it next to the contract.
     */
    public String orderDetailsShort() {
        return FixTags.ORDER_DETAILS_SHORT.get(m_message);
    }

    public String formattedCumFill() {
        return FixTags.FORMATTED_CUM_FILL.get(m_message);
    }

    public Number cumFill() {
        return FixTags.CUM_FILL.get(m_message);
    }

    /**
     * The average price of the order's fills.
     */
    public String avgPrice() {
        return FixTags.AVERAGE_PRICE.get(m_message);
    }

    public String lastPrice() {
        return FixTags.LAST_PRICE.get(m_message);
    }

    public String bgColor() {
        return FixTags.BG_COLOR.get(m_message);
    }

    public String fgColor() {
        return FixTags.FG_COLOR.get(m_message);
    }

    /**
     * When the order was placed, as "yyMMddHHmmss" in GMT.
     */
    public String orderTime() {
        return FixTags.ORDER_TIME.get(m_message);
    }

    /**
     * The order time as a number (yyMMddHHmmss), which sorts like the time; null without one.
     */
    public Long dataTimeLng() {
        String orderTime = orderTime();
        return orderTime == null ? null : Long.valueOf(orderTime);
    }

    /**
     * Whether the contract's trading is halted: bit 0 of the wide price attributes.
     */
    public boolean halted() {
        Long attributes = FixTags.WIDE_PRICE_ATTRIBUTES.get(m_message);
        return attributes != null && (attributes & 1L) != 0;
    }

    public Long parentOderId() {
        return BaseDataRecord.stringToLong(FixTags.PARENT_ORDER_ID.get(m_message));
    }

    public boolean isChildOrder() {
        return parentOderId() != null;
    }

    public String ocaGroupId() {
        return FixTags.OCA_GROUP_ID.get(m_message);
    }

    /**
     * The OCA group of the order's top parent, as the order list worked it out, or null.
     */
    public String topLevelOcaGroupId() {
        return m_topLevelOcaGroupId;
    }

    public void topLevelOcaGroupId(String topLevelOcaGroupId) {
        m_topLevelOcaGroupId = topLevelOcaGroupId;
    }

    public OrderItemGroupMetadata orderItemGroupMetadata() {
        return m_orderItemGroupMetadata;
    }

    public void orderItemGroupMetadata(OrderItemGroupMetadata metadata) {
        m_orderItemGroupMetadata = metadata;
    }

    @Override
    public String toString() {
        return "OrderDataRecord[" + m_message + "]";
    }

    /**
     * The order's subtype as the order lists show it, or null.
     */
    public String orderSubtype() {
        return FixTags.ORDER_SUBTYPE.get(m_message);
    }

    /**
     * The direction of the last price's latest tick: positive up, negative down, 0 none.
     */
    public int tickerDirection() {
        Integer ticker = FixTags.TICKER.get(m_message);
        return ticker != null ? ticker : 0;
    }

    /**
     * Whether the contract is delivered physically (futures with a delivery intent).
     */
    public boolean isPhysicalDeliveryContract() {
        return S.safeUnbox(FixTags.PHYSICAL_DELIVERY.get(m_message), false);
    }

    /**
     * The bracket type when the order is attached to a parent (profit taker, stop loss), else null.
     */
    public cylerel.activity.orders.AttachedOrderType attachedOrderType() {
        return cylerel.activity.orders.AttachedOrderType.getById(FixTags.ATTACHED_ORDER_TYPE.get(m_message));
    }

    public String companyName() {
        return FixTags.COMPANY_NAME.get(m_message);
    }

    public String listingExchange() {
        return FixTags.LISTING_EXCHANGE.get(m_message);
    }

    public String contractDescription3() {
        return FixTags.CONTRACT_DESCRIPTION_3.get(m_message);
    }

    /** How the order's contract's market data is had (live, delayed...), or null. */
    public String mktDataAvailability() {
        return FixTags.MARKET_DATA_AVAILABILITY.get(m_message);
    }

    /** The cash quantity of an order sized in money, else null. */
    public Double cashQuantity() {
        Number quantity = FixTags.CASH_QUANTITY.get(m_message);
        return quantity == null ? null : quantity.doubleValue();
    }

    public String directedExchange() {
        return FixTags.DIRECTED_EXCHANGE.get(m_message);
    }

    /** The order's price as the rows show it: its limit price, or null. */
    public String dominantPrice() {
        Double price = FixTags.LIMIT_PRICE.get(m_message);
        return price == null ? null : price.toString();
    }

    /** The exchange of the conid@exchange, else the listing exchange. */
    public String getExchangeOrListingExchange() {
        ConidEx conidEx = conidExchObj();
        String exchange = conidEx == null ? null : conidEx.exchange();
        return exchange != null && !exchange.isEmpty() ? exchange : listingExchange();
    }

    public String impactPrimaryDescription() {
        return FixTags.IMPACT_PRIMARY_DESCRIPTION.get(m_message);
    }

    public String impactSecondaryDescription() {
        return FixTags.IMPACT_SECONDARY_DESCRIPTION.get(m_message);
    }

    public Boolean impactTradeEligible() {
        return FixTags.IMPACT_TRADE_ELIGIBLE.get(m_message);
    }

    public String shortOrderStatus() {
        return FixTags.SHORT_ORDER_STATUS.get(m_message);
    }

    public String swapSymbol() {
        return FixTags.SWAP_SYMBOL.get(m_message);
    }

    /** Whether the server offers the exit-strategy tool for the order; true when it does not say. */
    public boolean exitStrategyToolAvailable() {
        return S.safeUnbox(FixTags.EXIT_STRATEGY_TOOL_AVAILABILITY.get(m_message), true);
    }
}
