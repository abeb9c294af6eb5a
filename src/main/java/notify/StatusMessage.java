package notify;

import java.util.Map;

/** The status the client reports to the server about itself. */
public final class StatusMessage {
    private StatusMessage() {
    }

    /** The settings as "key=value" pairs separated by ','; a null value is left out. */
    public static String capabilitiesToStream(ClientSettings settings) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : settings.values().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
