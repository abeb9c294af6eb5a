package cylerel.shared.recurringinvestment;

/**
 * Told when the user's recurring investment plans were loaded.
 */
public interface IRecurringInvestmentListener {
    void onRecurringInvestmentDataUpdated();
}
