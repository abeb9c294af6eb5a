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
        private orders.OrderFailResponse m_cqeResponse;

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
            if (FixTags.CQE_REJECT_REASON.fromStream(reply.idMap()) != null) {
                m_cqeResponse = new orders.OrderFailResponse(reply);
            }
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

        /** The values of a key as current, change and after ({"current", "change", "after"}); null when absent. */
        private java.util.List<String> currentChangeAfter(String key) {
            final org.json.JSONObject values = json().optJSONObject(key);
            return values == null ? null : java.util.Arrays.asList(values.optString("current"), values.optString("change"), values.optString("after"));
        }

        private java.util.List<String> strings(String key) {
            final org.json.JSONArray array = json().optJSONArray(key);
            if (array == null) {
                return null;
            }
            final java.util.List<String> list = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }

        /** The order's amount, its commission and fees, and the total ("amount", "commission", "total"); null when absent. */
        public java.util.List<String> amount() {
            final org.json.JSONObject json = json();
            return json.has("amount") ? java.util.Arrays.asList(json.optString("amount"), json.optString("commission"), json.optString("total")) : null;
        }

        public java.util.List<String> equity() {
            return currentChangeAfter("equity");
        }

        public java.util.List<String> margin() {
            return currentChangeAfter("initialMargin");
        }

        public java.util.List<String> maintenance() {
            return currentChangeAfter("maintenanceMargin");
        }

        public java.util.List<String> position() {
            return currentChangeAfter("position");
        }

        /** The accounts of an allocation group's order ("allocationIds"), and what each was to get and gets. */
        public java.util.List<String> allocationId() {
            return strings("allocationIds");
        }

        public java.util.List<String> allocationDesired() {
            return strings("allocationDesired");
        }

        public java.util.List<String> allocationActual() {
            return strings("allocationActual");
        }

        /** A note on what the contract is ("contractClarification"), or null. */
        public String contractClarificationText() {
            return json().optString("contractClarification", null);
        }

        /** The order rows as the server lays them out ("orderData"), or null. */
        public orders.preview.OrderData jsonOrderData() {
            return orders.preview.OrderData.fromJson(json().optJSONObject("orderData"));
        }

        /** The cash lines of a cash account's preview ("cashLines"), or null. */
        public orders.preview.CashAccountData cashAccountData() {
            return orders.preview.CashAccountData.fromJson(json().optJSONArray("cashLines"));
        }

        /** The orders of the OCA group the preview is for ("ocaOrders", JSON), or null. */
        public String ocaOrderDescription() {
            final Object oca = json().opt("ocaOrders");
            return oca == null ? null : oca.toString();
        }

        /** The errors the preview found in the order ("errors"); empty when none. */
        public java.util.List<String> errors() {
            final java.util.List<String> errors = new java.util.ArrayList<>();
            try {
                final org.json.JSONArray array = m_jsonPayload == null ? null : new org.json.JSONObject(m_jsonPayload).optJSONArray("errors");
                for (int i = 0; array != null && i < array.length(); i++) {
                    errors.add(array.optString(i));
                }
            } catch (org.json.JSONException e) {
                // no errors to read
            }
            return errors;
        }

        /** The refusal that a CQE explanation may be asked for; null when the preview carries none. */
        public orders.OrderFailResponse cqeResponse() {
            return m_cqeResponse;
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

        /** The server's notes on the order ("comments"); a new list, empty when none. */
        public java.util.List<String> comments() {
            final java.util.List<String> comments = strings("comments");
            return comments != null ? comments : new java.util.ArrayList<>();
        }

        /** Whether the fund swap of the preview is free of tax ("fundSwapTaxFree"). */
        public boolean isFundSwapTaxFree() {
            return json().optBoolean("fundSwapTaxFree", false);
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
