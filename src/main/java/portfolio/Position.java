package portfolio;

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

    /** @param parentPosition the combo position of a leg, or null */
    public Position(BaseMessage row, Position parentPosition) {
        m_conidex = FixTags.CONIDEX.get(row);
        m_position = FixTags.POSITION.get(row);
        m_underlyingConid = FixTags.UNDERLYING_CONID.get(row);
        m_ultimateUnderlyingConid = FixTags.ULTIMATE_UNDERLYING_CONID.get(row);
        m_parentPosition = parentPosition;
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
}
