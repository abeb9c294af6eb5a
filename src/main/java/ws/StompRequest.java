package ws;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import utils.WrapperLogger;

/**
 * Serialises a STOMP client frame: command line, header lines, blank line, body, then a NUL
 * terminator.
 */
public abstract class StompRequest {
    /**
     * Header order in the frame follows HashMap iteration, not insertion; adding a key twice keeps
     * the last value.
     */
    public final Map<String, String> m_headers = new HashMap<>();

    public StompRequest(String target) {
        addHeader("x-target", target);
    }

    public String target() {
        // Throws NullPointerException when the x-target header is absent or null.
        return Objects.requireNonNull(getHeader("x-target"));
    }

    public void addHeader(String key, String value) {
        m_headers.put(key, value);
    }

    public String getHeader(String key) {
        return m_headers.get(key);
    }

    /**
     * For example, new ConnectionRequest("t") yields "CONNECT\nx-target:t\n\n\0".
     */
    public String getSendString() {
        StringBuilder builder = new StringBuilder();
        builder.append(messageType().getName());
        builder.append('\n');
        populatePairs(builder, m_headers);
        builder.append('\n');
        builder.append(content());
        builder.append('\0');
        return builder.toString();
    }

    /**
     * Each pair is written as key:value and a newline, without escaping; a null map writes
     * nothing.
     */
    public final void populatePairs(StringBuilder sb, Map<String, String> pairs) {
        if (pairs != null) {
            for (Map.Entry<String, String> entry : pairs.entrySet()) {
                sb.append(entry.getKey());
                sb.append(':');
                sb.append(entry.getValue());
                sb.append('\n');
            }
        }
    }

    /**
     * Default empty body, used by ConnectionRequest.
     */
    public String content() {
        return "";
    }

    /**
     * Type of the request in regards to the STOMP standard
     * @return string type describing the type of the request
     */
    public abstract RequestType messageType();

    /**
     * List of STOMP Client frames available
     */
    public enum RequestType {
        CONNECT("CONNECT"),
        SEND("SEND");

        RequestType(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }

        private final String m_name;
    }

    public static class MessageRequest extends StompRequest {

        public final String m_content;

        public MessageRequest(String id, String message_target, String destination, Map<String, String> headers, String content) {
            super(message_target);
            addHeader("id", id);
            addHeader("destination", destination);
            // Extra headers are added after id and destination, so an entry keyed id, destination
            // or x-target overrides the constructor arguments.
            if (headers != null) {
                headers.forEach(this::addHeader);
            }
            m_content = content;
        }

        @Override
        public RequestType messageType() {
            return RequestType.SEND;
        }

        public String requestId() {
            return Objects.requireNonNull(getHeader("id"));
        }

        /**
         * Parses a request message which came in a textual format.
         * <p>
         * Expected format: the first line holds the frame name, then go header lines in the form "key:value",
         * then an empty line, then the content, and the message ends with '\0'.
         * The headers "id", "x-target" and "destination" are mandatory.
         *
         * @param data data to parse the request message from
         * @param log log to report on a faulty request format
         * @return new message parsed or null if the data is empty or malformed
         */
        public static MessageRequest parseRawData(String data, ILog log) {
            final WrapperLogger wl = new WrapperLogger(log, "MessageRequest.StompRequest");
            if (BaseUtils.isNotNull(data)) {
                if (!data.endsWith("\0")) {
                    wl.err(".parseRawData invalid format of message. Tail is wrong. Message: '" + data + "'");
                    return null;
                }
                // The NUL is stripped first. Limit -1 keeps trailing empty strings, so an empty
                // body still yields a last row. Four rows means command, one header, blank line
                // and body; the mandatory headers are checked below.
                String[] rows = data.substring(0, data.length() - 1).split("\n", -1);
                if (rows.length < 4) {
                    wl.err(".parseRawData invalid format of message. Message is too short. Message: '" + data + "'");
                    return null;
                }
                // Headers span from after the first newline to the first blank line.
                int headerStart = data.indexOf("\n") + 1;
                int headerEnd = data.indexOf("\n\n");
                if (headerEnd < headerStart) {
                    wl.err(".parseRawData invalid format of message. Headers are missing or not terminated. Message: '" + data + "'");
                    return null;
                }
                String metaHeaders = data.substring(headerStart, headerEnd);
                String[] headerRows = metaHeaders.split("\n");
                Map<String, String> props = new HashMap<>();
                for (String h : headerRows) {
                    if (BaseUtils.isNotNull(h) && h.contains(":")) {
                        // Split on the first colon only, so "destination:/a:b" gives the key
                        // destination and the value /a:b.
                        String[] hp = h.split(":", 2);
                        props.put(hp[0], hp[1]);
                    }
                }
                // Mandatory headers are removed so only the remaining ones are passed on as extra
                // headers.
                String id = props.remove("id");
                String target = props.remove("x-target");
                String dest = props.remove("destination");
                if (BaseUtils.isNull(id) || BaseUtils.isNull(target) || BaseUtils.isNull(dest)) {
                    wl.err(String.format(".parseRawData mandatory header(s) missed. '%s' = '%s', '%s' = '%s', '%s' = '%s'",
                            "id",
                            id,
                            "x-target",
                            target,
                            "destination",
                            dest));
                    return null;
                }

                // Everything after the first blank line, up to the NUL, becomes the body.
                String content = BaseUtils.notNull(data.substring(headerEnd + 2, data.length() - 1));
                return ((BaseUtils.isNotNull(id) && BaseUtils.isNotNull(target) && BaseUtils.isNotNull(dest)) ? new MessageRequest(id, target, dest, props, content) : null);
            }
            // Reached when data is null or empty.
            wl.err(".parseRawData: parseRawData is empty or null");
            return null;
        }

        @Override
        public String content() {
            return m_content;
        }
    }

    public static class ConnectionRequest extends StompRequest {
        public ConnectionRequest(String target) {
            super(target);
        }

        @Override
        public RequestType messageType() {
            return RequestType.CONNECT;
        }
    }
}
