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

    /** The user cancelled a request still running (or it was dropped when another was sent). */
    public static void sendTradesRequestCancelledTelemetry(int days, boolean singleAccount, boolean byUser, long durationMs) {
        Control.instance().getTelemetryManager().sendEvent("trades_request_cancelled",
                "days", Integer.toString(days),
                "single_account", Boolean.toString(singleAccount),
                "by_user", Boolean.toString(byUser),
                "duration_ms", Long.toString(durationMs));
    }

    /** The user left the page while a request was running. */
    public static void sendTradesRequestLeftTelemetry(int days, boolean singleAccount, long durationMs) {
        Control.instance().getTelemetryManager().sendEvent("trades_request_left",
                "days", Integer.toString(days),
                "single_account", Boolean.toString(singleAccount),
                "duration_ms", Long.toString(durationMs));
    }

    /** A filter was applied on the trades of a range of the days. */
    public static void sendTradesFilteringAppliedTelemetry(int days, FilteringField field) {
        Control.instance().getTelemetryManager().sendEvent("trades_filtering_applied",
                "days", Integer.toString(days),
                "field", field.name());
    }
}
