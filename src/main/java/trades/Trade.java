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
}
