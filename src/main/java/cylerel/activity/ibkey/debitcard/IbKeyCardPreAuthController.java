package cylerel.activity.ibkey.debitcard;

/**
 * Drives the IB Key debit card pre-authorization flow.
 */
public class IbKeyCardPreAuthController {

    /**
     * How the pre-authorization screen was opened; LEAF_MODE is a leaf screen opened from a menu.
     */
    public enum IbKeyCardPreAuthMode {
        LEAF_MODE
    }
}
