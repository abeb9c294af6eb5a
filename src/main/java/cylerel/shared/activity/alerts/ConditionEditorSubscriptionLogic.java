package cylerel.shared.activity.alerts;

/**
 * The logic of an alert condition's editor.
 */
public final class ConditionEditorSubscriptionLogic {

    private ConditionEditorSubscriptionLogic() {
    }

    /**
     * The contract's description as an alert condition shows it: the symbol and the two
     * description lines, the empty ones left out, e.g. "AAPL NASDAQ.NMS".
     */
    public static String getAlertContractDetails(String symbol, String description1, String description2) {
        final StringBuilder sb = new StringBuilder();
        for (String part : new String[] {symbol, description1, description2}) {
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}
