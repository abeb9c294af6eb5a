package cylerel.shared.account;

/**
 * What an account (allocation) chooser is for, which decides how it presents the accounts.
 */
public enum ExpandableAllocationDisplayMode {
    /** Choosing the one account an order or action is placed for. */
    PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT
}
