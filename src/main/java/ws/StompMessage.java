package ws;

import com.connection.util.ILog;

import java.util.HashMap;
import java.util.Map;

import utils.WrapperLogger;

/**
 * A STOMP frame received from the server: the command (CONNECTED, MESSAGE, ERROR), the headers
 * and the body. On the wire: the command line, "key:value" header lines, a blank line, the body,
 * then NUL.
 */
public class StompMessage {
    private final String m_action;
    private final Map<String, String> m_headers;
    private final String m_body;

    public StompMessage(String action, Map<String, String> headers, String body) {
        m_action = action;
        m_headers = new HashMap<>(headers);
        m_body = body;
    }

    /**
     * Reads a frame; null (and an error in the log) when it has no command line or no blank line
     * ending the headers. A repeated header keeps its first value, as STOMP says.
     */
    public static StompMessage parse(String data, ILog log) {
        WrapperLogger logger = new WrapperLogger(log, "StompMessage");
        if (data == null || data.isEmpty()) {
            logger.err(".parse empty frame");
            return null;
        }
        String frame = data.endsWith("\0") ? data.substring(0, data.length() - 1) : data;
        int commandEnd = frame.indexOf('\n');
        int headersEnd = frame.indexOf("\n\n");
        if (commandEnd <= 0) {
            logger.err(".parse no command line: '" + data + "'");
            return null;
        }
        if (headersEnd < 0) {
            if (commandEnd != frame.length() - 1) {
                logger.err(".parse no end of headers: '" + data + "'");
                return null;
            }
            headersEnd = commandEnd;
        }
        String action = frame.substring(0, commandEnd).trim();
        Map<String, String> headers = new HashMap<>();
        if (headersEnd > commandEnd) {
            for (String line : frame.substring(commandEnd + 1, headersEnd).split("\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && !headers.containsKey(line.substring(0, colon))) {
                    headers.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        }
        String body = headersEnd + 2 <= frame.length() ? frame.substring(headersEnd + 2) : "";
        return new StompMessage(action, headers, body);
    }

    public String getAction() {
        return m_action;
    }

    public String getHeader(String key) {
        return m_headers.get(key);
    }

    public String getBody() {
        return m_body;
    }

    @Override
    public String toString() {
        return m_action + m_headers + (m_body.isEmpty() ? "" : " body=" + m_body.length() + " chars");
    }
}
