package trades;

import control.Control;

/** Telemetry of the trades list requests, which can span many days and come in pages. */
public final class UnlimitedTradesTelemetryHelper {
    private UnlimitedTradesTelemetryHelper() {
    }

    /**
     * A page of trades arrived.
     * @param days whole days between the bounds of the request
     * @param durationMs time since the request was sent
     * @param payloadSize size of the reply as the connection reports it
     */
    public static void sendTradesRequestSucceededTelemetry(int days, boolean singleAccount, long durationMs,
                                                           int tradesCount, String payloadSize, boolean hasMore) {
        Control.instance().getTelemetryManager().sendEvent("trades_request_succeeded",
                "days", Integer.toString(days),
                "single_account", Boolean.toString(singleAccount),
                "duration_ms", Long.toString(durationMs),
                "trades", Integer.toString(tradesCount),
                "payload_size", payloadSize,
                "has_more", Boolean.toString(hasMore));
    }

    /** The request failed with the error. */
    public static void sendTradesRequestFailedTelemetry(String error, boolean singleAccount, long durationMs) {
        Control.instance().getTelemetryManager().sendEvent("trades_request_failed",
                "error", error,
                "single_account", Boolean.toString(singleAccount),
                "duration_ms", Long.toString(durationMs));
    }
}
