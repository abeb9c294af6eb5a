package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.MktDataField;
import mktdata.UDataFlagMask;

/**
 * Stands in for the trading server's portfolio subscription ("UP", Control.requestPortfolio): the
 * positions of the paper account in ACCOUNT, from the world (StubWorld). Each position starts with
 * its CONIDEX and carries the fields that MKT_DATA_FLAGS asks for, computed from the world's last
 * prices: size, market value, average cost, unrealized P&L and P&L %, realized and daily P&L, the
 * contract's volume (the shares of the world's executions in it), and
 * the contract's symbol, type, descriptions and exchange. Positions closed today come too when the
 * client's capabilities (CLIENT_CAPABILITIES_EXTENDED) include 'Z'. Each change of the world
 * pushes the whole list again under the request id; UNSUBSCRIBE ends that and gets IS_OK.
 * An unknown account gets a TEXT instead of IS_OK. demo1's account starts with a few positions.
 * It also answers the trade pages' counters ("RC", TradeLaunchpadDataManager): ORDERS_COUNT, the
 * working orders of the connection's account, sent again on each change of the world.
 */
public class PortfolioService {
    /** The paper account of demo1 and the positions it holds since the prior close. */
    private static final String DEMO1_ACCOUNT = "DU1234567";

    /** A subscription: where to push, for which account, with which fields. */
    private static final class Subscription {
        final TradingServerStub.Connection m_connection;
        final String m_account;
        final UDataFlagMask m_flags;
        final boolean m_closed;

        Subscription(TradingServerStub.Connection connection, String account, UDataFlagMask flags, boolean closed) {
            m_connection = connection;
            m_account = account;
            m_flags = flags;
            m_closed = closed;
        }
    }

    private final StubWorld m_world;
    private final Map<String, Subscription> m_subscriptions = new ConcurrentHashMap<>();
    /** The counters' subscribers by request id. */
    private final Map<String, TradingServerStub.Connection> m_counters = new ConcurrentHashMap<>();

    public PortfolioService(TradingServerStub server) {
        m_world = server.world();
        m_world.seedPosition(DEMO1_ACCOUNT, 265598, 100, 150.25);
        m_world.seedPosition(DEMO1_ACCOUNT, 272093, 20, 420.00);
        m_world.seedPosition(DEMO1_ACCOUNT, 76792991, -10, 260.00);
        server.handle("UP", this::answer);
        server.handle("RC", (connection, request, reply) -> {
            m_counters.put(request.requestId(), connection);
            return counters(connection, reply);
        });
        m_world.listen(this::push);
    }

    /** The counters of the connection's account now. */
    private BaseMessage counters(TradingServerStub.Connection connection, BaseMessage reply) {
        long working = m_world.orders().values().stream()
                .filter(order -> order.working() && order.m_account.equals(connection.account())).count();
        reply.add(FixTags.ORDERS_COUNT.mkTag(String.valueOf(working)));
        return reply;
    }

    private BaseMessage answer(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        if (FixTags.UNSUBSCRIBE.isTrue(request.idMap())) {
            m_subscriptions.remove(request.requestId());
            reply.add(FixTags.IS_OK.mkTag(true));
            return reply;
        }
        String account = FixTags.ACCOUNT.get(request.idMap());
        if (account == null || m_world.cash(account) == null) {
            reply.add(FixTags.TEXT.mkTag("No portfolio for account " + account + "."));
            return reply;
        }
        UDataFlagMask flags = UDataFlagMask.decode(FixTags.MKT_DATA_FLAGS.get(request.idMap()));
        String capabilities = FixTags.CLIENT_CAPABILITIES_EXTENDED.get(request.idMap());
        Subscription subscription = new Subscription(connection, account,
                flags != null ? flags : UDataFlagMask.createFromBits(null),
                capabilities != null && capabilities.indexOf('Z') >= 0);
        m_subscriptions.put(request.requestId(), subscription);
        return portfolio(subscription, reply);
    }

    /** Sends each subscriber its portfolio now; a subscriber whose connection is gone is dropped. */
    private void push() {
        for (Map.Entry<String, Subscription> entry : m_subscriptions.entrySet()) {
            BaseMessage message = new BaseMessage("UP");
            message.add(FixTags.REQUEST_ID.mkTag(entry.getKey()));
            if (!entry.getValue().m_connection.send(portfolio(entry.getValue(), message))) {
                m_subscriptions.remove(entry.getKey());
            }
        }
        for (Map.Entry<String, TradingServerStub.Connection> entry : m_counters.entrySet()) {
            BaseMessage message = new BaseMessage("RC");
            message.add(FixTags.REQUEST_ID.mkTag(entry.getKey()));
            if (!entry.getValue().send(counters(entry.getValue(), message))) {
                m_counters.remove(entry.getKey());
            }
        }
    }

    private BaseMessage portfolio(Subscription subscription, BaseMessage reply) {
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.ACCOUNT.mkTag(subscription.m_account));
        Map<Integer, StubWorld.Position> positions = subscription.m_closed
                ? m_world.positionsWithClosed(subscription.m_account)
                : m_world.positions(subscription.m_account);
        List<Integer> conids = new ArrayList<>(positions.keySet());
        conids.sort(null);
        for (int conid : conids) {
            row(subscription.m_flags, positions.get(conid), reply);
        }
        return reply;
    }

    private void row(UDataFlagMask flags, StubWorld.Position position, BaseMessage reply) {
        StubWorld.Contract contract = m_world.contract(position.m_conid);
        double cost = Math.abs(position.m_size) * position.m_avgCost;
        double unrealized = m_world.unrealizedPnl(position);
        reply.add(FixTags.CONIDEX.mkTag(contract.m_conid + "@" + contract.m_exchange));
        add(reply, flags, MktDataField.SYMBOL, FixTags.SYMBOL, contract.m_symbol);
        add(reply, flags, MktDataField.SEC_TYPE, FixTags.SEC_TYPE, contract.m_secType);
        add(reply, flags, MktDataField.CONTRACT_DESCRIPTION_1, FixTags.CONTRACT_DESCRIPTION_1, contract.m_symbol);
        add(reply, flags, MktDataField.CONTRACT_DESCRIPTION_2, FixTags.CONTRACT_DESCRIPTION_2, contract.m_description);
        add(reply, flags, MktDataField.LISTING_EXCHANGE, FixTags.LISTING_EXCHANGE, contract.m_exchange);
        add(reply, flags, MktDataField.POSITION, FixTags.POSITION, number(position.m_size, 0));
        add(reply, flags, MktDataField.LAST_TRADING_DATE, FixTags.LAST_TRADING_DATE, m_world.lastTradingDates().get(contract.m_conid));
        add(reply, flags, MktDataField.FORMATTED_POSITION, FixTags.FORMATTED_POSITION, number(position.m_size, 0));
        // a position's market value comes with every row, asked for or not (the Impact cash column reads it)
        reply.add(FixTags.MARKET_VALUE.mkTag(number(m_world.marketValue(position), 2)));
        add(reply, flags, MktDataField.AVERAGE_PRICE, FixTags.AVERAGE_PRICE, number(position.m_avgCost, 2));
        add(reply, flags, MktDataField.UNREALIZED_PNL, FixTags.UNREALIZED_PNL, signed(unrealized, 2, ""));
        add(reply, flags, MktDataField.UNREALIZED_PNL_PERC, FixTags.UNREALIZED_PNL_PERC,
                cost == 0 ? null : signed(100 * unrealized / cost, 2, "%"));
        add(reply, flags, MktDataField.REALIZED_PNL, FixTags.REALIZED_PNL, signed(position.m_realizedPnl, 2, ""));
        add(reply, flags, MktDataField.DAILY_PNL, FixTags.DAILY_PNL, signed(m_world.dailyPnl(position), 2, ""));
        // the contract's volume: the shares of the world's executions in it
        add(reply, flags, MktDataField.VOLUME, FixTags.VOLUME, number(m_world.executions().stream()
                .filter(execution -> execution.m_conid == position.m_conid).mapToDouble(execution -> execution.m_quantity).sum(), 0));
    }

    private static void add(BaseMessage reply, UDataFlagMask flags, int field, FixTags.StringTagDescription tag, String value) {
        if (value != null && flags.isSet(field)) {
            reply.add(tag.mkTag(value));
        }
    }

    private static String number(double value, int decimals) {
        return String.format(Locale.US, "%,." + decimals + "f", value);
    }

    /** Signed display text: "+1,234.50", "-0.40%", "0.00". */
    private static String signed(double value, int decimals, String suffix) {
        String text = number(value, decimals);
        return (value > 0 && !text.matches("[0.,]+") ? "+" : "") + text + suffix;
    }
}
