package stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.UDataFlagMask;

/**
 * Stands in for the trading server's trade details and its CQE explanations, computed from the
 * world's executions:
 * - "TD" the execution in EXECUTION_ID of the connection's account: its contract, side, size,
 *   price, exchange and exchange ids, commission, net amount, time (GMT), the order that made it
 *   and the account's position in the contract now (which it can close); whether its tax lots can
 *   be changed (when the flags ask: a stock, option, future, warrant, bond or fund) and whether a
 *   recurring investment plan made it; the order of a fill of an order placed here can be
 *   duplicated or reversed, and an exit strategy offered while the position is held; an unknown
 *   id fails;
 * - "CQ" the CQE service in SERVICE_NAME: "explain_liquidation_trades" explains the execution of
 *   the "exec_id" in the JSON params, in the account of "account_id"; "hsbc_disclaimer" gives a
 *   user who signed in through HSBC (OauthServiceStub) the order disclaimer of their account;
 *   other services fail.
 */
public class TradeDetailsService {
    /** The flag of the request that asks whether the trade's tax lots can be changed. */
    private static final int TAX_LOTS_FLAG = 34;
    /** The kinds of contract whose tax lots can be changed. */
    private static final java.util.Set<String> TAX_LOT_SEC_TYPES = java.util.Set.of("STK", "OPT", "FUT", "FOP", "WAR", "BOND", "FUND");
    private final StubWorld m_world;

    public TradeDetailsService(TradingServerStub server) {
        m_world = server.world();
        server.handle("TD", this::tradeDetails);
        server.handle("CQ", this::cqe);
    }

    private StubWorld.Execution execution(String account, String execId) {
        for (StubWorld.Execution execution : m_world.executions()) {
            if (execution.m_execId.equals(execId) && execution.m_account.equals(account)) {
                return execution;
            }
        }
        return null;
    }

    private BaseMessage tradeDetails(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String execId = FixTags.EXECUTION_ID.get(request.idMap());
        StubWorld.Execution execution = execution(connection.account(), execId);
        if (execution == null) {
            return reply.add(FixTags.IS_OK.mkTag(false)).add(FixTags.TEXT.mkTag("No trade " + execId));
        }
        StubWorld.Contract contract = m_world.contract(execution.m_conid);
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.EXECUTION_ID.mkTag(execution.m_execId));
        reply.add(FixTags.ACCOUNT.mkTag(execution.m_account));
        reply.add(FixTags.CONIDEX.mkTag(execution.m_conid + "@" + contract.m_exchange));
        reply.add(FixTags.SYMBOL.mkTag(contract.m_symbol));
        reply.add(FixTags.SEC_TYPE.mkTag(contract.m_secType));
        reply.add(FixTags.COMPANY_NAME.mkTag(contract.m_description));
        reply.add(FixTags.CURRENCY.mkTag(contract.m_currency));
        reply.add(FixTags.TRADE_EXCHANGE.mkTag(contract.m_exchange));
        reply.add(FixTags.SIDE.mkTag(execution.m_side));
        reply.add(FixTags.SIZE.mkTag(execution.m_quantity));
        reply.add(FixTags.TRADE_PRICE.mkTag(String.format(Locale.US, "%.2f", execution.m_price)));
        reply.add(FixTags.COMMISSION.mkTag(execution.m_commission));
        reply.add(FixTags.NET_AMOUNT.mkTag(execution.netAmount()));
        reply.add(FixTags.ORDER_ID.mkTag(execution.m_orderId));
        reply.add(FixTags.EXCH_EXEC_ID.mkTag(contract.m_exchange + "." + execution.m_execId));
        reply.add(FixTags.EXCH_ORDER_ID.mkTag(contract.m_exchange + "." + execution.m_orderId));
        String side = execution.m_side == 'B' ? "Buy " : "Sell ";
        reply.add(FixTags.ORDER_DESCRIPTION_WITH_CONTRACT.mkTag(side + (long) execution.m_quantity + " "
                + contract.m_symbol));
        StubWorld.Position position = m_world.positions(execution.m_account).get(execution.m_conid);
        if (position != null && position.m_size != 0) {
            reply.add(FixTags.POSITION.mkTag(Long.toString((long) position.m_size)));
            reply.add(FixTags.CAN_CLOSE_POSITION.mkTag(true));
        }
        boolean known = m_world.orders().containsKey(execution.m_orderId);
        reply.add(FixTags.ALLOW_DUPLICATE_OPPOSITE.mkTag(known));
        reply.add(FixTags.EXIT_STRATEGY_TOOL_AVAILABILITY.mkTag(known && position != null && position.m_size != 0));
        if (UDataFlagMask.decode(FixTags.MKT_DATA_FLAGS.get(request.idMap())).isSet(TAX_LOTS_FLAG)
                && TAX_LOT_SEC_TYPES.contains(contract.m_secType)) {
            reply.add(FixTags.TAX_ELIGIBLE.mkTag(true));
        }
        if (m_world.recurringPlanOf(execution.m_execId) != null) {
            reply.add(FixTags.RECURRING_INVESTMENT.mkTag(true));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        reply.add(FixTags.TRADE_TIME.mkTag(format.format(new Date(execution.m_time))));
        return reply;
    }

    private BaseMessage cqe(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String service = FixTags.SERVICE_NAME.get(request.idMap());
        if ("hsbc_disclaimer".equals(service) && m_world.dhKey(connection.userName()) != null) {
            return reply.add(FixTags.IS_OK.mkTag(true)).add(FixTags.TEXT.mkTag("Orders of account "
                    + connection.account() + " are placed with our broker partner, not with HSBC; HSBC gives no advice on them."));
        }
        try {
            org.json.JSONObject params = new org.json.JSONObject(FixTags.JSON_PAYLOAD.get(request.idMap()));
            StubWorld.Execution execution = "explain_liquidation_trades".equals(service)
                    ? execution(params.getString("account_id"), params.getString("exec_id")) : null;
            if (execution != null) {
                StubWorld.Contract contract = m_world.contract(execution.m_conid);
                return reply.add(FixTags.IS_OK.mkTag(true)).add(FixTags.TEXT.mkTag(String.format(Locale.US,
                        "%s %d %s at %.2f was made in account %s to bring it back within its margin requirement.",
                        execution.m_side == 'B' ? "Buying" : "Selling", (long) execution.m_quantity,
                        contract.m_symbol, execution.m_price, execution.m_account)));
            }
        } catch (Exception e) {
            // no params: the service can't be answered
        }
        return reply.add(FixTags.IS_OK.mkTag(false)).add(FixTags.TEXT.mkTag("CQE service " + service + " can't answer"));
    }
}
