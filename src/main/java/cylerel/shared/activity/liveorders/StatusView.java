package cylerel.shared.activity.liveorders;

/**
 * The status mark of an order row. The server colours each order status; these are the colours it
 * sends for a cancelled and for a filled order.
 */
public final class StatusView {
    public static final int CANCELED_COLOR = 0xFFFF0000;
    public static final int FILLED_COLOR = 0xFF0000FF;

    private StatusView() {
    }
}
