package feature.fyi.lib.model;

import feature.fyi.lib.FYIFacade;
import feature.fyi.lib.communication.FYIFields;
import feature.fyi.lib.configuration.FYIPropertyBounds;
import feature.fyi.lib.configuration.FYIPropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payloads of the FYI subscription requests: the subscribe (and "more notices") options, and
 * the configuration changes.
 */
public final class SubscriptionMessageRequest {

    private SubscriptionMessageRequest() {
    }

    /**
     * What to subscribe with or ask for: how many notices, older than which one, and for a
     * subscription the device ids, the supported tools and whether this is a reconnect.
     */
    public static class SubscribeOptions implements IJSONMessage {
        private final int m_count;
        private final String m_lastId;
        private String m_deviceId;
        private String m_uniqueDeviceId;
        private final List<FYIFields.ToolId> m_toolIds = new ArrayList<>();
        private boolean m_reconnecting;

        public SubscribeOptions(int count) {
            this(count, null);
        }

        /**
         * @param lastId the oldest notice held, so that older ones are sent; null for the newest
         */
        public SubscribeOptions(int count, String lastId) {
            m_count = count;
            m_lastId = lastId;
        }

        public int count() {
            return m_count;
        }

        public String lastId() {
            return m_lastId;
        }

        public String deviceId() {
            return m_deviceId;
        }

        public void deviceId(String deviceId) {
            m_deviceId = deviceId;
        }

        public String uniqueDeviceId() {
            return m_uniqueDeviceId;
        }

        public void uniqueDeviceId(String uniqueDeviceId) {
            m_uniqueDeviceId = uniqueDeviceId;
        }

        /**
         * The tools the client supports; the list is the options' own and may be added to.
         */
        public List<FYIFields.ToolId> toolIds() {
            return m_toolIds;
        }

        public boolean reconnecting() {
            return m_reconnecting;
        }

        public void reconnecting(boolean reconnecting) {
            m_reconnecting = reconnecting;
        }

        @Override
        public JSONObject createJSONObject(EncodeTypeValue encodeType) {
            final JSONObject json = new JSONObject();
            try {
                json.put(FYIFields.COUNT, m_count);
                if (m_lastId != null) {
                    json.put(FYIFields.LAST_ID, m_lastId);
                }
                if (m_deviceId != null) {
                    json.put(FYIFields.DEVICE_ID, m_deviceId);
                    json.put(FYIFields.UNIQUE_DEVICE_ID, m_uniqueDeviceId);
                    final JSONArray tools = new JSONArray();
                    for (FYIFields.ToolId toolId : m_toolIds) {
                        tools.put(toolId.name());
                    }
                    json.put(FYIFields.TOOLS, tools);
                    json.put(FYIFields.RECONNECTING, m_reconnecting);
                }
            } catch (JSONException e) {
                FYIFacade.err(e);
            }
            return json;
        }
    }

    /**
     * A change of one FYI type: on/off, and optionally the disclaimer state and the chosen range
     * of one property. What is not set is left as the server has it.
     */
    public static class SetConfiguration implements IJSONMessage {
        private final FYIType m_type;
        private Boolean m_disclaimerRead;
        private Boolean m_enabled;
        private FYIPropertyType m_propertyType;
        private FYIPropertyBounds m_propertyBounds;

        public SetConfiguration(FYIType type) {
            m_type = type;
        }

        public SetConfiguration(FYIType type, boolean disclaimerRead, FYIPropertyType propertyType,
                                FYIPropertyBounds propertyBounds, boolean enabled) {
            m_type = type;
            m_disclaimerRead = disclaimerRead;
            m_propertyType = propertyType;
            m_propertyBounds = propertyBounds;
            m_enabled = enabled;
        }

        public FYIType type() {
            return m_type;
        }

        public void enabled(boolean enabled) {
            m_enabled = enabled;
        }

        @Override
        public JSONObject createJSONObject(EncodeTypeValue encodeType) {
            final JSONObject json = new JSONObject();
            try {
                json.put(FYIFields.TYPE, m_type.toJSON());
                if (m_enabled != null) {
                    json.put(FYIFields.ENABLED, m_enabled.booleanValue());
                }
                if (m_disclaimerRead != null) {
                    json.put(FYIFields.DISCLAIMER_READ_FLAG, m_disclaimerRead.booleanValue());
                }
                if (m_propertyType != null && m_propertyBounds != null) {
                    final JSONObject property = new JSONObject();
                    property.put(FYIFields.NAME, m_propertyType.name());
                    property.put(FYIFields.BOUNDS, m_propertyBounds.encode());
                    final JSONObject properties = new JSONObject();
                    properties.put(m_propertyType.code(), property);
                    json.put(FYIFields.PROPERTIES, properties);
                }
            } catch (JSONException e) {
                FYIFacade.err(e);
            }
            return json;
        }
    }

    /**
     * The changes sent in one set-configuration request.
     */
    public static class SetConfigurationList implements IJSONMessage {
        private final List<SetConfiguration> m_list = new ArrayList<>();
        private EncodeTypeValue m_encodeType = EncodeTypeValue.JSON_ENCODING;

        /**
         * A list that switches one type on or off.
         */
        public static SetConfigurationList enabled(boolean enabled, FYIType type) {
            final SetConfigurationList list = new SetConfigurationList();
            final SetConfiguration configuration = new SetConfiguration(type);
            configuration.enabled(enabled);
            list.add(configuration);
            return list;
        }

        public void add(SetConfiguration configuration) {
            m_list.add(configuration);
        }

        public List<SetConfiguration> list() {
            return Collections.unmodifiableList(m_list);
        }

        public EncodeTypeValue encodeType() {
            return m_encodeType;
        }

        /**
         * Also keeps the encoding, which the engine uses when it sends the list.
         */
        @Override
        public JSONObject createJSONObject(EncodeTypeValue encodeType) {
            m_encodeType = encodeType;
            final JSONObject json = new JSONObject();
            final JSONArray configs = new JSONArray();
            for (SetConfiguration configuration : m_list) {
                configs.put(configuration.createJSONObject(encodeType));
            }
            try {
                json.put(FYIFields.CONFIGS, configs);
            } catch (JSONException e) {
                FYIFacade.err(e);
            }
            return json;
        }
    }
}
