package orders.preview;

import java.util.ArrayList;
import java.util.List;

import messages.MessageProxy;
import messages.tags.FixTags;

import orders.OrderSubmitMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A what-if request: the order fields of a submit, answered with what the order would do
 * (amounts, commission, margin) instead of placing it. The reply is JSON, in the JSON payload.
 */
public class OrderPreviewMessage extends OrderSubmitMessage {
    public static final String TYPE = "ow";

    /**
     * The request carries its request id from the start; the order fields are added by the
     * caller.
     */
    public OrderPreviewMessage() {
        super(TYPE);
        addRequestId();
    }

    public static class OrderPreviewMessageResponse {
        private final boolean m_succeeded;
        private final String m_jsonPayload;

        /**
         * No preview: the request could not be made.
         */
        public OrderPreviewMessageResponse() {
            m_succeeded = false;
            m_jsonPayload = null;
        }

        public OrderPreviewMessageResponse(MessageProxy reply) {
            m_succeeded = FixTags.IS_OK.isTrue(reply.idMap());
            m_jsonPayload = FixTags.JSON_PAYLOAD.fromStream(reply.idMap());
        }

        public boolean isSucceeded() {
            return m_succeeded;
        }

        public String jsonPayload() {
            return m_jsonPayload;
        }

        public boolean isOK() {
            return m_succeeded;
        }

        /** The EU cost report the preview carries ("euCostReport"), or null. */
        public org.json.JSONObject euCostReport() {
            try {
                return m_jsonPayload == null ? null : new org.json.JSONObject(m_jsonPayload).optJSONObject("euCostReport");
            } catch (org.json.JSONException e) {
                return null;
            }
        }

        /** The order's effect on the impact (ESG) alignment, from the preview's "impact_effect". */
        public List<ImpactEffectData> impactEffectData() {
            return ImpactEffectData.list(json(), "impact_effect");
        }

        public List<ImpactFlagsData> impactFlagsData() {
            return ImpactFlagsData.list(json(), "impact_flags");
        }

        /** The order's effect on the financial alignment, from the preview's "financial_effect". */
        public List<ImpactEffectData> financialEffectData() {
            return ImpactEffectData.list(json(), "financial_effect");
        }

        public List<ImpactFlagsData> financialFlagsData() {
            return ImpactFlagsData.list(json(), "financial_flags");
        }

        /** True for a good preview that says something of the impact or financial alignment. */
        public static boolean hasAlignmentData(OrderPreviewMessageResponse response) {
            return response != null && response.isOK() && (!response.impactEffectData().isEmpty() || !response.impactFlagsData().isEmpty()
                    || !response.financialEffectData().isEmpty() || !response.financialFlagsData().isEmpty());
        }

        private JSONObject json() {
            try {
                return m_jsonPayload != null ? new JSONObject(m_jsonPayload) : new JSONObject();
            } catch (org.json.JSONException e) {
                return new JSONObject();
            }
        }

        @Override
        public String toString() {
            return "OrderPreviewMessageResponse[succeeded=" + m_succeeded + ", " + m_jsonPayload + "]";
        }
    }

    /** One effect of the order on an alignment: the server's icon code and the message. */
    public static class ImpactEffectData {
        private final String m_effectCode;
        private final String m_effectMessage;

        public ImpactEffectData(String effectCode, String effectMessage) {
            m_effectCode = effectCode;
            m_effectMessage = effectMessage;
        }

        public String effectCode() {
            return m_effectCode;
        }

        public String effectMessage() {
            return m_effectMessage;
        }

        /** True for no data or one without a message. */
        public static boolean isNull(ImpactEffectData data) {
            return data == null || data.m_effectMessage == null || data.m_effectMessage.isEmpty();
        }

        static List<ImpactEffectData> list(JSONObject json, String key) {
            List<ImpactEffectData> list = new ArrayList<>();
            JSONArray array = json.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(new ImpactEffectData(item.optString("code", null), item.optString("message", null)));
            }
            return list;
        }
    }

    /** The flags the order raises on an alignment: how many, and the message (HTML). */
    public static class ImpactFlagsData {
        private final String m_flagsCount;
        private final String m_flagsMessage;

        public ImpactFlagsData(String flagsCount, String flagsMessage) {
            m_flagsCount = flagsCount;
            m_flagsMessage = flagsMessage;
        }

        public String flagsCount() {
            return m_flagsCount;
        }

        public String flagsMessage() {
            return m_flagsMessage;
        }

        public static boolean isNull(ImpactFlagsData data) {
            return data == null || data.m_flagsMessage == null || data.m_flagsMessage.isEmpty();
        }

        static List<ImpactFlagsData> list(JSONObject json, String key) {
            List<ImpactFlagsData> list = new ArrayList<>();
            JSONArray array = json.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(new ImpactFlagsData(item.optString("count", null), item.optString("message", null)));
            }
            return list;
        }
    }
}
