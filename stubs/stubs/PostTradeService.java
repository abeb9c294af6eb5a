package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the trading server's OCA groups (one-cancels-another) and order conditions, on the
 * shared StubWorld:
 * - "d" with IS_IN_OCA_GROUP: the orders of the message (each from its CONIDEX on) are placed as
 *   one group under a new group id ("oco-N"), of the OCA_GROUP_TYPE the app sends; the reply
 *   gives the group id and each order's ORDER_ID, LOCAL_ORDER_ID and status. Any other submit goes
 *   to the order entry stand-in (OrderEntryService).
 * - after each change of the world: when an order of a group fills, a "CancelOnFillWBlock" group
 *   cancels its other working orders (OrdersTradesService does that for every group but the
 *   reducing ones), a "ReduceOnFillWBlock"/"ReduceOnFillNonBlock" group takes the filled quantity
 *   off its other working orders, and ends those left with nothing.
 * - "d" with conditions in its JSON_PAYLOAD ({"conditions": {"orderConditions": ...}}): the
 *   conditions are kept with the order; a submit-if order waits ("PreSubmitted") until the
 *   world's last price meets them, then works (and fills when marketable); a cancel-if order is
 *   cancelled then. Price conditions ("price", "<=" or ">=" a value) of the conidEx's contract.
 * - "or": the order entry stand-in's rules, which let stocks' orders form OCA groups and carry
 *   price conditions, with the user's account as the default account.
 * The group's order list is the live orders stand-in's ("l" with OCA_GROUP_ID).
 */
public class PostTradeService {
    private final StubWorld m_world;
    private final TradingServerStub.Handler m_submit;
    private final TradingServerStub.Handler m_rules;
    /** The fills of each reducing group already taken off its other orders, by group id. */
    private final Map<String, Double> m_reduced = new ConcurrentHashMap<>();

    public PostTradeService(TradingServerStub server) {
        m_world = server.world();
        m_submit = server.handler("d");
        server.handle("d", this::submit);
        m_rules = server.handler("or");
        server.handle("or", this::rules);
        m_world.listen(this::reduceGroups);
        m_world.listen(this::actOnConditions);
    }

    private BaseMessage submit(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        boolean group = Boolean.TRUE.equals(FixTags.IS_IN_OCA_GROUP.get(request.idMap()));
        JSONObject conditions = conditions(request);
        Long modified = FixTags.ORDER_ID.get(request.idMap());
        if ((!group && conditions == null) || FixTags.MESSAGE_OPTIONS.get(request.idMap()) != null || (modified != null && modified > 0)) {
            return m_submit.answer(connection, request, reply);
        }
        String groupId = group ? "oco-" + m_world.nextId() : null;
        List<StubWorld.Order> orders = new ArrayList<>();
        List<String> localIds = new ArrayList<>();
        for (List<FixToken> part : FixParsingHelper.splitByMarkersToList(type -> type == FixTags.CONIDEX.fixId(), request.message(), false)) {
            StringBuilder text = new StringBuilder();
            for (FixToken token : part) {
                text.append(token).append(FixParsingHelper.FIELD_SEP);
            }
            MessageProxy order = new MessageProxy(text.toString());
            StubWorld.Contract contract = m_world.contract(Integer.parseInt(FixTags.CONIDEX.get(order.idMap()).split("@")[0]));
            Number size = FixTags.SIZE.get(order.idMap());
            String type = FixTags.ORDER_TYPE.get(order.idMap());
            Double limit = "MKT".equals(type) ? null : FixTags.LIMIT_PRICE.get(order.idMap());
            if (contract == null || size == null || size.doubleValue() <= 0 || (limit == null && !"MKT".equals(type))) {
                reply.add(FixTags.TEXT.mkTag("Order " + (orders.size() + 1) + " is not valid."));
                return reply;
            }
            String account = FixTags.ACCOUNT.get(order.idMap());
            Character side = FixTags.SIDE.get(order.idMap());
            StubWorld.Order placed = new StubWorld.Order(m_world.nextId(), account != null ? account : connection.account(),
                    contract.m_conid, side != null ? side : 'B', size.doubleValue(), type, limit, FixTags.TIF.get(order.idMap()));
            placed.m_ocaGroup = groupId;
            if (conditions != null && orders.isEmpty()) {
                // the order waits for its submit-if conditions; a cancel-if order works until they hold
                m_world.orderConditions(placed.m_id, conditions);
                if (!conditions.optBoolean("isCancelOrder")) {
                    placed.m_status = "PreSubmitted";
                }
            }
            orders.add(placed);
            localIds.add(FixTags.LOCAL_ORDER_ID.get(order.idMap()));
        }
        reply.add(FixTags.IS_OK.mkTag(true));
        if (group) {
            m_world.ocaGroupType(groupId, FixTags.OCA_GROUP_TYPE.get(request.idMap()));
            reply.add(FixTags.OCA_GROUP_ID.mkTag(groupId));
        }
        for (int i = 0; i < orders.size(); i++) {
            StubWorld.Order placed = m_world.place(orders.get(i));
            reply.add(FixTags.ORDER_ID.mkTag(placed.m_id));
            reply.add(FixTags.LOCAL_ORDER_ID.mkTag(localIds.get(i)));
            reply.add(FixTags.ORDER_STATUS.mkTag(placed.m_status));
        }
        return reply;
    }

    /** The order's conditions ({"isCancelOrder", "conditionList": [...]}) from its JSON_PAYLOAD, or null. */
    private static JSONObject conditions(MessageProxy request) {
        String payload = FixTags.JSON_PAYLOAD.get(request.idMap());
        try {
            JSONObject conditions = payload != null ? new JSONObject(payload).optJSONObject("conditions") : null;
            return conditions != null ? conditions.optJSONObject("orderConditions") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Acts on the orders whose conditions the world's prices now meet: a waiting submit-if order
     * starts working (and fills if it is marketable), a cancel-if order is cancelled. Price
     * conditions compare the contract's last price; "and" binds tighter than "or".
     */
    private void actOnConditions() {
        for (Map.Entry<Long, JSONObject> entry : m_world.orderConditions().entrySet()) {
            StubWorld.Order order = m_world.orders().get(entry.getKey());
            boolean cancelIf = entry.getValue().optBoolean("isCancelOrder");
            if (order == null || !(cancelIf ? order.working() : "PreSubmitted".equals(order.m_status)) || !met(entry.getValue())) {
                continue;
            }
            if (cancelIf) {
                m_world.cancel(order.m_id);
            } else {
                order.m_status = "Submitted";
                m_world.setPrice(order.m_conid, m_world.contract(order.m_conid).m_last);
            }
        }
    }

    private boolean met(JSONObject conditions) {
        JSONArray list = conditions.optJSONArray("conditionList");
        boolean any = false;
        boolean all = true;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject condition = list.optJSONObject(i);
            if (i > 0 && !"and".equalsIgnoreCase(condition.optString("logicalOperator"))) {
                any |= all;
                all = true;
            }
            all &= priceMet(condition);
        }
        return list != null && list.length() > 0 && (any || all);
    }

    private boolean priceMet(JSONObject condition) {
        JSONObject param = condition.optJSONObject("param");
        if (!"price".equals(condition.optString("conditionType")) || param == null || !param.has("price")) {
            return false;
        }
        StubWorld.Contract contract = m_world.contract(Integer.parseInt(param.optString("conidEx", "0").split("@")[0]));
        double price = param.optDouble("price");
        return contract != null && ("<=".equals(param.optString("valueOp")) ? contract.m_last <= price : contract.m_last >= price);
    }

    /**
     * The order rules, with the sec types whose orders may form an OCA group ("OCA": {"sc": [...]}),
     * the conditions an order may carry and the order types that take them, and the user's account
     * as the order's default account (an advisor's master account "DF..." instead allows only the
     * user's other accounts).
     */
    private BaseMessage rules(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        for (FixTag tag : m_rules.answer(connection, request, new BaseMessage(reply.type())).tags()) {
            if (tag.fixId() != FixTags.JSON_PAYLOAD.fixId()) {
                reply.add(tag);
                continue;
            }
            try {
                JSONObject rules = new JSONObject(tag.stringValue());
                if (String.valueOf(connection.account()).startsWith("DF")) {
                    // an advisor's master account takes no orders: the rules allow its clients' accounts and name no default
                    rules.put("allowedAccounts", new JSONArray(connection.moreAccounts()));
                } else {
                    rules.put("defaultAccount", connection.account());
                }
                rules.put("OCA", new JSONObject().put("sc", new JSONArray(List.of("STK"))));
                rules.put("availableConditions", new JSONArray().put(new JSONObject().put("conditionKey", "price")));
                rules.put("conditionsSubmitOrderTypes", new JSONArray(List.of("LMT", "MKT")));
                rules.put("conditionsCancelOrderTypes", new JSONArray(List.of("LMT")));
                reply.add(FixTags.JSON_PAYLOAD.mkTag(rules.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return reply;
    }

    /** Takes the new fills of each reducing group off the group's other working orders. */
    private void reduceGroups() {
        Map<String, Double> filled = new java.util.HashMap<>();
        for (StubWorld.Order order : m_world.orders().values()) {
            if (order.m_ocaGroup != null && m_world.ocaGroupReduces(order.m_ocaGroup)) {
                filled.merge(order.m_ocaGroup, order.m_filled, Double::sum);
            }
        }
        for (Map.Entry<String, Double> group : filled.entrySet()) {
            double fill = group.getValue() - m_reduced.getOrDefault(group.getKey(), 0.0);
            if (fill <= 0) {
                continue;
            }
            m_reduced.put(group.getKey(), group.getValue());
            for (StubWorld.Order other : m_world.orders().values()) {
                if (group.getKey().equals(other.m_ocaGroup) && other.working() && other.m_filled == 0) {
                    other.m_quantity = Math.max(0, other.m_quantity - fill);
                    if (other.m_quantity == 0) {
                        m_world.cancel(other.m_id);
                    }
                }
            }
            m_world.changed();
        }
    }
}
