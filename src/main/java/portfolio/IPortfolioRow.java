package portfolio;

import android.content.Context;

import contract.SecType;

/**
 * A row of a portfolio table that shows one position.
 */
public interface IPortfolioRow {
    Position position();

    SecType secType();

    /** Whether the row is a cash (currency balance) row. */
    boolean isCashRow();

    /** The contract description shown in the row. */
    String getDescription();

    CharSequence getExchangeForDisplay(Context context);
}
