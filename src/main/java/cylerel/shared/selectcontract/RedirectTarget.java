package cylerel.shared.selectcontract;

/**
 * Where the contract search sends the contract the user picked: back to the caller (DEFAULT) or on
 * to a screen that takes it, such as the option chain, the option wizard or the tax optimizer.
 */
public enum RedirectTarget {
    DEFAULT,
    OPTIONS,
    OPTIONS_WIZARD,
    TAX_OPTIMIZER;

    /**
     * True for the two option targets (chain and wizard); false for null.
     */
    public static boolean isOptions(RedirectTarget target) {
        return target == OPTIONS || target == OPTIONS_WIZARD;
    }
}
