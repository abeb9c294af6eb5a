package cylerel.shared.activity.orders;

/**
 * The price cap the user chose on the ticket; it is saved as a preset and sent with the order
 * rules request.
 */
public class PriceCapData {
}
