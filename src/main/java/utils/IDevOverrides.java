package utils;

/**
 * Developer overrides of the app's behaviour, for tries; they act only while overridesEnabled.
 */
public interface IDevOverrides {
    DevOverrides INSTANCE = new DevOverrides();

    boolean overridesEnabled();

    /** Whether the order ticket closes when a submit times out. */
    boolean closeOrderOnTimeout();

    /** Whether a filled or cancelled order still opens in the contract screen's order sheet. */
    boolean allowOpeningFilledOrderStatus();
}
