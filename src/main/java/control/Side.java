package control;

/**
 * The side of an order or trade, by the one-letter code the server uses: buy, sell, the invest and
 * divest sides of fractional investing, exercise and lapse of options, and currency exchange.
 * NO_SIDE stands for a side not chosen yet.
 */
public final class Side {
    public static final Side BUY_SIDE = new Side('B', "Buy", "Bought", "BOT");
    public static final Side SELL_SIDE = new Side('S', "Sell", "Sold", "SLD");
    public static final Side INVEST_SIDE = new Side('I', "Invest", "Invested", "INV");
    public static final Side DIVEST_SIDE = new Side('D', "Divest", "Divested", "DIV");
    public static final Side EXERCISE_SIDE = new Side('E', "Exercise", "Exercised", "EXR");
    public static final Side LAPSE_SIDE = new Side('L', "Lapse", "Lapsed", "LPS");
    public static final Side EXCHANGE_SIDE = new Side('X', "Exchange", "Exchanged", "EXC");
    public static final Side NO_SIDE = new Side(' ', "", "", "");

    private static final Side[] ALL = {BUY_SIDE, SELL_SIDE, INVEST_SIDE, DIVEST_SIDE, EXERCISE_SIDE, LAPSE_SIDE,
            EXCHANGE_SIDE, NO_SIDE};

    private final char m_code;
    private final String m_name;
    private final String m_tradeActionName;
    private final String m_tradeActionNameShort;

    private Side(char code, String name, String tradeActionName, String tradeActionNameShort) {
        m_code = code;
        m_name = name;
        m_tradeActionName = tradeActionName;
        m_tradeActionNameShort = tradeActionNameShort;
    }

    /** The side with the code, or null for a code that is not a side. */
    public static Side get(char code) {
        for (Side side : ALL) {
            if (side.m_code == code) {
                return side;
            }
        }
        return null;
    }

    /** The side with the code; null for null. */
    public static Side get(Character code) {
        return code == null ? null : get(code.charValue());
    }

    /** The side whose code is the first letter of the text; null for null or empty text. */
    public static Side get(String code) {
        return code == null || code.isEmpty() ? null : get(code.charAt(0));
    }

    public char code() {
        return m_code;
    }

    /** The order action, e.g. "Buy". */
    public String name() {
        return m_name;
    }

    /** The trade action, e.g. "Bought". */
    public String tradeActionName() {
        return m_tradeActionName;
    }

    /** The trade action abbreviated, e.g. "BOT". */
    public String tradeActionNameShort() {
        return m_tradeActionNameShort;
    }

    public boolean isBuySide() {
        return this == BUY_SIDE || this == INVEST_SIDE;
    }

    public boolean isSellSide() {
        return this == SELL_SIDE || this == DIVEST_SIDE;
    }

    public boolean isInvestmentSide() {
        return this == INVEST_SIDE || this == DIVEST_SIDE;
    }

    public boolean isExerciseOrLapse() {
        return this == EXERCISE_SIDE || this == LAPSE_SIDE;
    }

    /** Buy for sell and sell for buy, likewise invest and divest; null for the other sides. */
    public Side getOppositeSide() {
        if (this == BUY_SIDE) {
            return SELL_SIDE;
        }
        if (this == SELL_SIDE) {
            return BUY_SIDE;
        }
        if (this == INVEST_SIDE) {
            return DIVEST_SIDE;
        }
        if (this == DIVEST_SIDE) {
            return INVEST_SIDE;
        }
        return null;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
