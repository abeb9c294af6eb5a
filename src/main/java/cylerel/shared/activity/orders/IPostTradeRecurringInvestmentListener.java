package cylerel.shared.activity.orders;

import control.Record;

/**
 * Updates recurring investment's data from the given record.
 */
public interface IPostTradeRecurringInvestmentListener
{
    /**
     * Defaults to doing nothing, so only listeners that hold recurring investment data need to
     * override it.
     */
    default void updateRecurringInvestment(Record record){};
}
