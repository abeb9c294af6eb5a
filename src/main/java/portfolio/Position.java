package portfolio;

import contract.ConidEx;

import control.Control;
import control.Record;

import messages.BaseMessage;
import messages.tags.FixTags;

/**
 * One position of a portfolio, as the server sends it in a portfolio row: the contract, the size,
 * and its underlying. A leg of a combo position has the combo position as its parent.
 */
public class Position {
    private final String m_conidex;
    private final String m_position;
    private final Integer m_underlyingConid;
    private final Integer m_ultimateUnderlyingConid;
    private final Position m_parentPosition;
    private final BaseMessage m_row;

    /** @param parentPosition the combo position of a leg, or null */
    public Position(BaseMessage row, Position parentPosition) {
        m_conidex = FixTags.CONIDEX.get(row);
        m_position = FixTags.POSITION.get(row);
        m_underlyingConid = FixTags.UNDERLYING_CONID.get(row);
        m_ultimateUnderlyingConid = FixTags.ULTIMATE_UNDERLYING_CONID.get(row);
        m_parentPosition = parentPosition;
        m_row = row;
    }

    public String conidex() {
        return m_conidex;
    }

    /** The size as the server formats it. */
    public String position() {
        return m_position;
    }

    /** The conid of the direct underlying, or null. */
    public String underlyingConid() {
        return m_underlyingConid == null ? null : m_underlyingConid.toString();
    }

    /** The conid of the underlying at the root of the chain (the stock of a future option), or null. */
    public String ultimateUnderlyingConid() {
        return m_ultimateUnderlyingConid == null ? null : m_ultimateUnderlyingConid.toString();
    }

    public boolean isLeg() {
        return m_parentPosition != null;
    }

    public Position parentPosition() {
        return m_parentPosition;
    }

    @Override
    public String toString() {
        return "Position[" + m_conidex + ", " + m_position + (isLeg() ? ", leg of " + m_parentPosition.conidex() : "") + "]";
    }

    /** The row's value of the tag, as text; null when the row does not carry it. */
    public String getStringValue(int fixId) {
        return m_row.value(fixId);
    }

    /** The record of the contract (of the leg in its combo, for a leg). */
    public Record record() {
        final ConidEx conidEx = new ConidEx(m_conidex);
        return isLeg()
                ? Control.instance().getLegRecord(conidEx, new ConidEx(m_parentPosition.conidex()), null)
                : Control.instance().getRecord(conidEx, null);
    }

    public String symbol() {
        return FixTags.SYMBOL.get(m_row);
    }

    public String secType() {
        return FixTags.SEC_TYPE.get(m_row);
    }

    public String contractDescription() {
        return FixTags.CONTRACT_DESCRIPTION_1.get(m_row);
    }

    public String contractDescription2() {
        return FixTags.CONTRACT_DESCRIPTION_2.get(m_row);
    }

    public String listingExchange() {
        return FixTags.LISTING_EXCHANGE.get(m_row);
    }

    /** The exchange of the position; portfolio rows name the listing exchange. */
    public String exch() {
        return listingExchange();
    }

    public String directedExchange() {
        return FixTags.DIRECTED_EXCHANGE.get(m_row);
    }

    public String formattedPosition() {
        return FixTags.FORMATTED_POSITION.get(m_row);
    }

    public String marketValue() {
        return FixTags.MARKET_VALUE.get(m_row);
    }

    public String averagePrice() {
        return FixTags.AVERAGE_PRICE.get(m_row);
    }

    public String unrealizedPnl() {
        return FixTags.UNREALIZED_PNL.get(m_row);
    }

    public String unrealizedPnlPercent() {
        return FixTags.UNREALIZED_PNL_PERC.get(m_row);
    }

    public String realizedPnl() {
        return FixTags.REALIZED_PNL.get(m_row);
    }

    public String dailyPnl() {
        return FixTags.DAILY_PNL.get(m_row);
    }

    public String open() {
        return FixTags.OPEN.get(m_row);
    }

    public String volume() {
        return FixTags.VOLUME.get(m_row);
    }

    public String timeValuePercent() {
        return FixTags.TIME_VALUE_PERCENT.get(m_row);
    }

    public String optimalAction() {
        return FixTags.OPTIMAL_ACTION.get(m_row);
    }

    public String totalBenefits() {
        return FixTags.TOTAL_BENEFITS.get(m_row);
    }

    public String optionExerciseZigzag() {
        return FixTags.OPTION_EXERCISE_ZIGZAG.get(m_row);
    }

    /** The row that totals the cash of all currencies. */
    public boolean isTotalCashPosition() {
        return false;
    }

    /** The header row of the cash rows. */
    public boolean isCashHeaderRow() {
        return false;
    }

    /** Whether the row's values are converted to the account's base currency. */
    public boolean baseCurrency() {
        return Boolean.TRUE.equals(FixTags.BASE_VALUE_CONVERSION.get(m_row));
    }

    /** The contract's impact effect; empty when it has none. */
    public String impactEffect() {
        return com.connection.util.BaseUtils.notNull(FixTags.IMPACT_EFFECT.get(m_row));
    }

    /** The contract's impact flag; empty when it has none. */
    public String impactFlag() {
        return com.connection.util.BaseUtils.notNull(FixTags.IMPACT_FLAG.get(m_row));
    }
}
