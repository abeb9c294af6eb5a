package cylerel.shared.activity.orders;

/**
 * The server's answer that the user's price cap preset of a contract and side is at hand.
 */
public class PriceCapGetPresetResponse {
}
