/*
 * Sends a trade-snapshot request for one or more accounts over a day range and turns each JSON
 * reply page into AggTradeData objects that are handed to a listener. requestTradesForDateRange
 * fills in the current account, the JVM default zone id and a limit of 10000, then delegates to
 * requestTrades. requestTrades builds the JSON body and registers a TradesSnapshotCommand under
 * the new request id through the base service. That command parses every reply page for that id,
 * calls onTrades with the page's has_more flag and records success telemetry. It stays registered
 * while has_more is true. A parse failure or a service ERROR frame goes to onError and failure
 * telemetry instead.
 */
package ws.services;

import account.Account;

import com.connection.util.ILog;

import contract.SecType;

import control.Control;
import control.Side;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import trades.UnlimitedTradesTelemetryHelper;

import ws.StompRequest;

public class AggTradeDataService extends BaseWebSocketService {

    /**
     * Formats only the calendar day, in the formatter's default time zone, so the time of day in
     * the requested range is dropped before the range reaches the service.
     */
    public static final DateFormat s_dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public AggTradeDataService(String targetName) {
        super(targetName);
    }

    /**
     * onTrades can be called several times for one request id, once per reply page, and hasMore
     * tells the listener whether another page follows.
     */
    public interface IAggTradeDataListener {
        void onTrades(String requestId, Date startDate, Date endDate, List<AggTradeData> data, boolean hasMore, boolean endOfSnapshot, String pnlBaseCurrency);

        void onError(String requestId, Date startDate, Date endDate, String errorMessage);
    }

    /**
     * Returns null without calling the listener when Control has no current account. Otherwise it
     * returns the id from requestTrades for a one-account request using the JVM default zone id
     * and a fixed limit of 10000.
     */
    public String requestTradesForDateRange(Date startDate, Date endDate, List<AggTradeDataFields> fields,
            IAggTradeDataListener listener) {
        Account curAccount = Control.instance().account();
        if (curAccount == null) {
            logger().err(".requestTrades Account is null");
            return null;
        }

        return requestTrades(Collections.singletonList(curAccount.account()), TimeZone.getDefault().toZoneId().getId(),
                startDate, endDate, 10000, fields, listener);
    }

    /**
     * Returns the request id, or null if building the JSON fails, in which case nothing is sent
     * and the listener is never called. accounts and fields are iterated directly, so neither may
     * be null.
     */
    public String requestTrades(List<String> accounts, String timeZone, Date startDate, Date endDate, int limit,
                                List<AggTradeDataFields> fields,
                                IAggTradeDataListener listener) {
        logger().log(".requestTrades: accounts=" + accounts + "; timeZone=" + timeZone + "; from=" + startDate + "; to=" + endDate + "; limit=" + limit + "; fields=" + fields);
        JSONObject content;
        try {
            content = new JSONObject();
            {
                JSONArray accountsArr = new JSONArray();
                accounts.forEach(accountsArr::put);
                content.put("accounts", accountsArr);
            }
            {
                JSONArray fieldsArr = new JSONArray();
                // The mask lists the wire names of the requested fields. AggTradeData reads
                // account_id with getString and trade_time with getLong, so if the mask leaves
                // either out, every reply row throws and the whole page is reported through
                // onError.
                fields.stream().map(AggTradeDataFields::getName).forEach(fieldsArr::put);
                content.put("field_mask", fieldsArr);
            }
            content.put("from", s_dateFormatter.format(startDate));
            content.put("to", s_dateFormatter.format(endDate));
            content.put("time_zone", timeZone);
            content.put("limit", limit);

            String message = content.toString();
            if (Control.logAll()) {
                logger().log(" content=" + message);
            }

            // The id comes from the requestPrefix override below, so ids run
            // "transactions-trades-0", "transactions-trades-1" and so on until cleanup resets the
            // counter.
            StompRequest.MessageRequest request = new AggTradeServiceRequest(nextRequestId(), targetName(), message);
            // Captured before sending, so the durations reported from processMessage and
            // processError cover the full round trip and, for paged replies, grow with each page.
            long requestTime = Calendar.getInstance().getTimeInMillis();
            // The single-account flag is read once here and only feeds telemetry. sendMessage
            // registers the command before sending, so a fast reply can still find it by id.
            sendMessage(request, new TradesSnapshotCommand(startDate, endDate, logger(), listener, requestTime, Control.instance().allocatDataHolder().singleAccountSetup()));
            return request.requestId();
        } catch (JSONException e) {
            logger().err(".requestTrades request was not sent. JSON error: " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String requestPrefix() {
        return "transactions-trades";
    }

    public static class AggTradeServiceRequest extends StompRequest.MessageRequest {

        public AggTradeServiceRequest(String requestId, String targetName, String content) {
            // Every request goes to the "/trades/snapshot" destination, and the JSON body is the
            // content.
            super(requestId, targetName, "/trades/snapshot", null, content);
        }

    }

    /**
     * Holds one request's range, start time and account mode so that every page callback and
     * telemetry event for that request can report them.
     */
    public static class TradesSnapshotCommand extends AbstractCommand {
        public final IAggTradeDataListener m_listener;
        public Date m_from;
        public Date m_to;
        public long m_requestTime;
        public boolean m_singleAccount;

        public TradesSnapshotCommand(Date startDate, Date endDate, ILog logWrapper, IAggTradeDataListener listener,
                long requestTime, boolean singleAccount) {
            super(logWrapper, "TradesSnapshotCommand");
            this.m_listener = listener;
            this.m_from = startDate;
            this.m_to = endDate;
            this.m_requestTime = requestTime;
            this.m_singleAccount = singleAccount;
        }

        @Override
        public boolean processMessage(String requestId, String messageBody, String telemetryPayloadSize) {
            boolean hasMore;
            try {
                JSONObject contentJson = new JSONObject(messageBody);
                JSONArray arr = contentJson.getJSONArray("trades");

                int size = arr.length();
                List<AggTradeData> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject json = arr.getJSONObject(i);
                    list.add(new AggTradeData(json));
                }
                // has_more is read before the listener is called, so a reply without the flag
                // reaches onError and delivers no trades from that page.
                hasMore = contentJson.getBoolean("has_more");
                // A missing end_of_snapshot counts as true, and a missing pnl_base_currency
                // becomes an empty string.
                boolean endOfSnapshot = contentJson.optBoolean("end_of_snapshot", true);
                String pnlBaseCurrency = contentJson.optString("pnl_base_currency");
                m_listener.onTrades(requestId, m_from, m_to, list, hasMore, endOfSnapshot, pnlBaseCurrency);
                // Whole days between the two dates, truncated. Dates 36 hours apart give 1, and
                // equal dates give 0.
                int days = (int) ((m_to.getTime() - m_from.getTime()) / 1000 / 60 / 60 / 24);
                long requestDurationMs = Calendar.getInstance().getTimeInMillis() - m_requestTime;
                // An exception from the listener or from this telemetry call also lands in the
                // catch below, so the listener can get onError after onTrades for the same page.
                UnlimitedTradesTelemetryHelper.sendTradesRequestSucceededTelemetry(days, m_singleAccount, requestDurationMs, list.size(),
                        telemetryPayloadSize, hasMore);
            } catch (Exception e) {
                logger().err(".onMessage error: " + e, e);
                processError(requestId, e.getMessage());
                return true;
            }
            return !hasMore;
        }

        @Override
        public void processError(String requestId, String errorMessage) {
            m_listener.onError(requestId, m_from, m_to, errorMessage);
            long requestDurationMs = Calendar.getInstance().getTimeInMillis() - m_requestTime;
            UnlimitedTradesTelemetryHelper.sendTradesRequestFailedTelemetry(errorMessage, m_singleAccount, requestDurationMs);
        }
    }

    /**
     * One trade row from a reply. The raw JSON is kept and served by toString and jsonObject.
     */
    public static class AggTradeData {
        public final JSONObject m_jsonObject;
        public final String m_tradeId;
        public final String m_exchangeTradeId;

        public final String m_accountId;
        public final String m_conidEx;
        public final String m_orderType;
        public final String m_description;
        public final Side m_side;
        public final String m_exerciseType;
        public final String m_symbol;
        public final String m_contractDescription;
        public final String m_currency;
        public final SecType m_secType;
        public final String m_putOrCall;
        public final Boolean m_isEventContract;
        public final Date m_tradeTime;
        public final String m_exchange;
        public final double m_size;
        public final String m_formattedPrice;
        public final double m_commission;
        public final double m_netAmount;
        public final double m_netAmountBase;
        public final double m_realizedPnl;
        public final double m_realizedPnlBase;
        public final long m_orderId;
        public final String m_contractClarificationType;
        public final String m_externalPositionHolder;
        public final ArrayList<String> m_codes = new ArrayList<>();

        /**
         * Only account_id and trade_time are required and throw JSONException when absent. Every
         * other field falls back to the org.json opt defaults: an empty string for text, NaN for
         * the doubles, 0 for order_id and false for is_event_contract.
         */
        public AggTradeData(JSONObject object) throws JSONException {
            m_jsonObject = object;

            m_tradeId = m_jsonObject.optString(AggTradeDataFields.trade_id.getName());
            m_exchangeTradeId = m_jsonObject.optString(AggTradeDataFields.exchange_trade_id.getName());

            m_accountId = m_jsonObject.getString(AggTradeDataFields.account_id.getName());
            m_conidEx = m_jsonObject.optString(AggTradeDataFields.conid_ex.getName());
            m_orderType = m_jsonObject.optString(AggTradeDataFields.order_type.getName());
            m_description = m_jsonObject.optString(AggTradeDataFields.description.getName());
            m_side = Side.get(m_jsonObject.optString(AggTradeDataFields.side.getName()));
            m_exerciseType = m_jsonObject.optString(AggTradeDataFields.exercise_type.getName());
            m_symbol = m_jsonObject.optString(AggTradeDataFields.symbol.getName());
            m_contractDescription = m_jsonObject.optString(AggTradeDataFields.contract_description.getName());
            m_currency = m_jsonObject.optString(AggTradeDataFields.currency.getName());
            m_secType = SecType.get(m_jsonObject.optString(AggTradeDataFields.sec_type.getName()));
            m_putOrCall = m_jsonObject.optString(AggTradeDataFields.put_or_call.getName());
            // optBoolean yields a primitive false when the key is missing, so this boxed field is
            // never null when built here.
            m_isEventContract = m_jsonObject.optBoolean(AggTradeDataFields.is_event_contract.getName());
            // trade_time is read as epoch milliseconds.
            m_tradeTime = new Date(m_jsonObject.getLong(AggTradeDataFields.trade_time.getName()));
            m_exchange = m_jsonObject.optString(AggTradeDataFields.exchange.getName());

            m_size = m_jsonObject.optDouble(AggTradeDataFields.size.getName());
            m_formattedPrice = m_jsonObject.optString(AggTradeDataFields.formatted_price.getName());
            m_commission = m_jsonObject.optDouble(AggTradeDataFields.commission.getName());
            m_netAmount = m_jsonObject.optDouble(AggTradeDataFields.net_amount.getName());
            m_netAmountBase = m_jsonObject.optDouble(AggTradeDataFields.net_amount_base.getName());
            m_realizedPnl = m_jsonObject.optDouble(AggTradeDataFields.realized_pnl.getName());
            m_realizedPnlBase = m_jsonObject.optDouble(AggTradeDataFields.realized_pnl_base.getName());

            m_orderId = m_jsonObject.optLong(AggTradeDataFields.order_id.getName());
            m_contractClarificationType = m_jsonObject.optString(AggTradeDataFields.contract_clarification_type.getName());
            m_externalPositionHolder = m_jsonObject.optString(AggTradeDataFields.external_position_holder.getName());

            // A missing or non-array codes entry leaves m_codes empty, and each element is taken
            // as its string form.
            JSONArray codesArr = m_jsonObject.optJSONArray(AggTradeDataFields.codes.getName());
            if (codesArr != null) {
                for (int i = 0; i < codesArr.length(); i++) {
                    m_codes.add(codesArr.optString(i));
                }
            }
        }

        @Override public String toString() {
            return m_jsonObject.toString();
        }

        public String tradeId() {
            return m_tradeId;
        }

        public String exchangeTradeId() {
            return m_exchangeTradeId;
        }

        public String accountId() {
            return m_accountId;
        }

        public String exerciseType() {
            return m_exerciseType;
        }

        public String conidEx() {
            return m_conidEx;
        }

        public String externalPositionHolder() {
            return m_externalPositionHolder;
        }

        public String description() {
            return m_description;
        }

        public String symbol() {
            return m_symbol;
        }

        public String contractClarificationType() {
            return m_contractClarificationType;
        }

        public String currency() {
            return m_currency;
        }

        public String exchange() {
            return m_exchange;
        }

        public JSONObject jsonObject() {
            return m_jsonObject;
        }

        public double commission() {
            return m_commission;
        }

        public double realizedPnl() {
            return m_realizedPnl;
        }

        public double netAmount() {
            return m_netAmount;
        }

        public double netAmountBase() {
            return m_netAmountBase;
        }

        public double realizedPnlBase() {
            return m_realizedPnlBase;
        }

        public String formattedPrice() {
            return m_formattedPrice;
        }

        public double size() {
            return m_size;
        }

        public SecType secType() {
            return m_secType;
        }

        public Date tradeTime() {
            return m_tradeTime;
        }

        public long orderId() {
            return m_orderId;
        }

        /**
         * Returns the object's own list rather than a copy, so changes made by a caller show up in
         * this trade.
         */
        public ArrayList<String> codes() {
            return m_codes;
        }

        public Side side() {
            return m_side;
        }
    }

    /**
     * Each constant's wire name equals its identifier. The same names build field_mask in requests
     * and key the lookups in AggTradeData, so renaming one breaks both directions.
     */
    public enum AggTradeDataFields {
        trade_id("trade_id"),
        exchange_trade_id("exchange_trade_id"),

        //generic fields
        account_id("account_id"),
        conid_ex("conid_ex"),
        order_type("order_type"),
        description("description"),
        side("side"),
        exercise_type("exercise_type"),
        symbol("symbol"),
        contract_description("contract_description"),
        currency("currency"),
        sec_type("sec_type"),
        put_or_call("put_or_call"),
        is_event_contract("is_event_contract"),
        trade_time("trade_time"),
        exchange("exchange"),

        //financial fields
        size("size"),
        formatted_price("formatted_price"),
        commission("commission"),
        net_amount("net_amount"),
        net_amount_base("net_amount_base"),
        realized_pnl("realized_pnl"),
        realized_pnl_base("realized_pnl_base"),

        //additional data fields
        order_id("order_id"),
        contract_clarification_type("contract_clarification_type"),
        external_position_holder("external_position_holder"),
        codes("codes");

        private final String m_name;

        AggTradeDataFields(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }

        /**
         * Lists every field in declaration order. Arrays.asList gives a fixed-size list, so
         * callers cannot add or remove entries.
         */
        public static List<AggTradeDataFields> allFields() {
            return Arrays.asList(AggTradeDataFields.values());
        }
    }
}
