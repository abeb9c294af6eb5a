package feature.fyi.lib.communication;

/**
 * Names of the FYI JSON protocol. Every message is one JSON object with a "type" and, for
 * requests and their replies, a "reqId". A reply repeats the request's type and id and carries
 * "error" when the request failed. Messages the server sends on its own have no reqId.
 */
public final class FYIFields {
    // message keys
    public static final String TYPE = "type";
    public static final String REQ_ID = "reqId";
    public static final String ERROR = "error";

    // request and reply types
    public static final String SUBSCRIBE = "subscribe";
    public static final String UNSUBSCRIBE = "unsubscribe";
    public static final String MORE = "more";
    public static final String META_CONFIG = "metaConfig";
    public static final String USER_CONFIG = "userConfig";
    public static final String SET_CONFIG = "setConfig";
    public static final String DISCLAIMERS = "disclaimers";
    public static final String DISCLAIMER_READ = "disclaimerRead";
    public static final String MARK_READ = "markRead";
    public static final String HTML = "html";
    /** Pushed by the server: new notifications, or changed ones. */
    public static final String NOTIFICATION = "notification";
    /** Pushed by the server: the unread count changed. */
    public static final String UNREAD = "unread";

    // payload keys
    public static final String COUNT = "count";
    public static final String LAST_ID = "lastId";
    public static final String DEVICE_ID = "deviceId";
    public static final String UNIQUE_DEVICE_ID = "uniqueDeviceId";
    public static final String TOOLS = "tools";
    public static final String RECONNECTING = "reconnecting";
    public static final String CONN_TYPE = "connType";
    public static final String NOTIFICATIONS = "notifications";
    public static final String UPDATED = "updated";
    public static final String UNREAD_COUNT = "unreadCount";
    public static final String CONFIGS = "configs";
    public static final String TYPES = "types";
    public static final String ID = "id";
    public static final String READ = "read";
    public static final String DATE = "date";
    public static final String HEADLINE = "headline";
    public static final String CONTENT = "content";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String ENABLED = "enabled";
    public static final String CAN_DISABLE = "canDisable";
    public static final String DISCLAIMER_READ_FLAG = "disclaimerRead";
    public static final String SSO_ACTION = "ssoAction";
    public static final String PROPERTIES = "properties";
    public static final String BOUNDS = "bounds";
    public static final String TEXT = "text";
    public static final String REQUEST = "request";

    private FYIFields() {
    }

    /**
     * The app tools an FYI notice may link to; the client tells the server which ones it
     * supports when it subscribes.
     */
    public enum ToolId {
        MTA,
        FYIFAQ,
        IBOTTICKET,
        /** Not a tool FYI notices link to. */
        INVALID;

        /**
         * The tool with this name, or INVALID.
         */
        public static ToolId fromString(String name) {
            for (ToolId toolId : values()) {
                if (toolId != INVALID && toolId.name().equals(name)) {
                    return toolId;
                }
            }
            return INVALID;
        }
    }
}
