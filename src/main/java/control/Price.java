package control;

import utils.S;

/**
 * Prices of orders and quotes.
 */
public class Price {
    /**
     * True for a price that is not set: null or Double.MAX_VALUE.
     */
    public static boolean isNull(Double price) {
        return S.isNull(price);
    }
}
