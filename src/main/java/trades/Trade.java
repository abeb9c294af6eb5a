package trades;

import java.util.Objects;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.tags.FixTags;

/**
 * One trade (execution) of the account, as the trades reply gives it; keyed by its execution id.
 */
public class Trade {
    private BaseMessage m_message;

    public Trade(BaseMessage message) {
        m_message = message;
    }

    public String executionId() {
        return FixTags.EXECUTION_ID.get(m_message);
    }

    public Character side() {
        return FixTags.SIDE.get(m_message);
    }

    /** The side as the server words it (investments), or null. */
    public String formattedSide() {
        return FixTags.FORMATTED_SIDE.get(m_message);
    }

    /** The traded size as text, or null. */
    public String size() {
        Number size = FixTags.SIZE.get(m_message);
        if (size == null) {
            return null;
        }
        double value = size.doubleValue();
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /** The size as the server words it (investments: an amount), or null. */
    public String formattedSize() {
        return FixTags.FORMATTED_SIZE.get(m_message);
    }

    public String price() {
        return FixTags.TRADE_PRICE.get(m_message);
    }

    /** When the trade was made: "yyyyMMdd-HH:mm:ss" in GMT. */
    public String tradeTime() {
        return FixTags.TRADE_TIME.get(m_message);
    }

    public Double comission() {
        return FixTags.COMMISSION.get(m_message);
    }

    public Double netAmount() {
        return FixTags.NET_AMOUNT.get(m_message);
    }

    public Double realizedPnl() {
        String pnl = FixTags.REALIZED_PNL.get(m_message);
        return pnl != null ? Double.valueOf(pnl) : null;
    }

    /** Whether the trade had no commission. */
    public boolean isZeroCommission() {
        Double commission = comission();
        return commission != null && commission == 0;
    }

    public String symbol() {
        return FixTags.SYMBOL.get(m_message);
    }

    public String conidex() {
        return FixTags.CONIDEX.get(m_message);
    }

    public String account() {
        return FixTags.ACCOUNT.get(m_message);
    }

    /** Takes the fields of the newer message of the same trade; the fields it lacks stay. */
    public void update(Trade trade) {
        BaseMessage merged = new BaseMessage(m_message.type());
        for (FixTag tag : trade.m_message.tags()) {
            merged.add(tag);
        }
        for (FixTag tag : m_message.tags()) {
            merged.add(tag);
        }
        m_message = merged;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Trade && Objects.equals(executionId(), ((Trade) o).executionId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(executionId());
    }

    @Override
    public String toString() {
        return "Trade[" + m_message + "]";
    }

    public String secType() {
        return FixTags.SEC_TYPE.get(m_message);
    }

    public String contractDescription2() {
        return FixTags.CONTRACT_DESCRIPTION_2.get(m_message);
    }

    public String companyName() {
        return FixTags.COMPANY_NAME.get(m_message);
    }

    public String exchange() {
        return FixTags.TRADE_EXCHANGE.get(m_message);
    }

    /** Whether the trade closed a position to cover a margin deficit. */
    public boolean liquidationTrade() {
        return Boolean.TRUE.equals(FixTags.LIQUIDATION_TRADE.get(m_message));
    }

    public String listingExchange() {
        return FixTags.LISTING_EXCHANGE.get(m_message);
    }

    public String directedExchange() {
        return FixTags.DIRECTED_EXCHANGE.get(m_message);
    }

    public String extPosHolder() {
        return FixTags.EXTERNAL_POSITION_HOLDER.get(m_message);
    }

    /**
     * The order's description without the contract (e.g. "LMT 250.00 DAY").
     */
    public String orderDescriptionWithoutContract() {
        return FixTags.ORDER_DESCRIPTION.get(m_message);
    }

    /**
     * Whether the trade waits for its funding.
     */
    public boolean isPendingFund() {
        return Boolean.TRUE.equals(FixTags.PENDING_FUND.get(m_message));
    }

    public String currency() {
        return FixTags.CURRENCY.get(m_message);
    }

    /** The name of an investment trade, or null. */
    public String investTradeName() {
        return FixTags.INVEST_TRADE_NAME.get(m_message);
    }

    /** The exchange's id of the execution. */
    public String exchExecId() {
        return FixTags.EXCH_EXEC_ID.get(m_message);
    }

    /** The exchange's id of the order. */
    public String exchOrderId() {
        return FixTags.EXCH_ORDER_ID.get(m_message);
    }

    /** The id of the order that made the trade, as text, or null. */
    public String orderId() {
        Long orderId = clientOrderId();
        return orderId != null ? orderId.toString() : null;
    }

    /** The id of the order that made the trade (its order status can be asked for), or null. */
    public Long clientOrderId() {
        return FixTags.ORDER_ID.get(m_message);
    }

    /** The account (allocation) the trade was made for. */
    public String accountAllocationId() {
        return account();
    }

    public boolean isRecurringInvestment() {
        return Boolean.TRUE.equals(FixTags.RECURRING_INVESTMENT.get(m_message));
    }

    /** The type of the clarification the contract needs, or null. */
    public String contractClarificationType() {
        return FixTags.CONTRACT_CLARIFICATION_TYPE.get(m_message);
    }

    public String orderDescriptionWithContract() {
        return FixTags.ORDER_DESCRIPTION_WITH_CONTRACT.get(m_message);
    }

    /** Whether the account still holds a position the trade's contract can close. */
    public boolean canClosePosition() {
        return Boolean.TRUE.equals(FixTags.CAN_CLOSE_POSITION.get(m_message));
    }

    /** The account's position in the contract, or null. */
    public String position() {
        return FixTags.POSITION.get(m_message);
    }

    public boolean exitStrategyAvailabilityTool() {
        return Boolean.TRUE.equals(FixTags.EXIT_STRATEGY_TOOL_AVAILABILITY.get(m_message));
    }

    public boolean allowDuplicateOpposite() {
        return Boolean.TRUE.equals(FixTags.ALLOW_DUPLICATE_OPPOSITE.get(m_message));
    }

    /** Whether the trade's tax lots can be changed. */
    public boolean taxEligible() {
        return Boolean.TRUE.equals(FixTags.TAX_ELIGIBLE.get(m_message));
    }

    /** The data the CQE service needs to explain the trade, or null. */
    public String cqeAdditionalData() {
        return FixTags.CQE_ADDITIONAL_DATA.get(m_message);
    }
}
