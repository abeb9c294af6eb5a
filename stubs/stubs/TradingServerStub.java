package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

import portfolio.PartitionAllocationDataAdapter;

/**
 * Stands in for the trading server the app logs in to (the login gateway and the session that
 * follows), on 127.0.0.1 and a free port. It speaks the app's wire format: tag=value fields ended
 * by \u0001, the type in tag 35, one more \u0001 ending each message. Its world is users with a
 * password and a paper account each (demo2 also with a second factor; demo5, password demo555, has
 * two paper accounts, DU5550051 and DU5550052, both listed in the login reply, and the financial
 * lens feature; demo6, password demo666, has DU6660006, whose orders and cancels carry the time
 * the user decided them, MANUAL_ORDER_TIME_ACCOUNT in the login reply; hsbc1, password hsbc111,
 * logs in live only, to U1230061, with the access rights FINANCIAL_OUTBOUND and
 * POSITION_TRANSFERS; cash1, password cash111, has DU3330003, which may trade parts of a share,
 * FRACTIONAL_ACCOUNT in the login reply; preset1, password preset111, has DU3330013, whose market
 * order TIF preset is OPG; demo7, password demo777, advises from the master account DF7770007 for
 * the client account DU7770071; demo8, password demo888, has the devices IB Key and Temporary
 * code, and may log in read-only; demo9, password demo999, has IB Key, whose challenge the IB Key
 * app on the device signs). It answers:
 * - "A" login: the password proof in AUTH_MESSAGE (4-byte header, XYZ protocol byte 1, client
 *   proof kind 3, then SHA-256 of "user:password") is checked against the user's password, or
 *   against the key of the user's OAuth (DH) sign-in (see OauthServiceStub) in place of it; a
 *   paper login of a known user with the right proof gets IS_OK with the session facts (the demo
 *   user "edemo", as UserCredentials.EDEMO logs in, has an empty password and a demo account that
 *   is not a paper login), a wrong
 *   user or password gets ERROR_CODE 101 with a text, a live login of a paper-only user gets 201;
 *   a user with a second factor is asked for it instead: AUTH_MESSAGE holds the XYZ second-factor
 *   request (kind 5) with the user's auth type (2 = temporary code; 4 = IB Key, followed by the
 *   challenge that IbKeyService makes and checks: demo4, password demo321); a login that says
 *   the app is white-labeled (WHITE_LABELED_WB_TWS) gets the partner's app name with its IS_OK;
 *   COMPETING_STATE 2 (disconnect request) closes the connection; a connection that closes ends
 *   the session of the user logged in on it;
 * - "A" with the second-factor response (XYZ kind 6, the typed code) of that client (CLIENT_ID):
 *   the right code gets the login's IS_OK reply, a wrong one ERROR_CODE 101 with a text;
 * - "H" heartbeat and "PG" debug ping: the same request id and the server time;
 * - "PT" portfolio totals of the paper account in ACCOUNT, computed from the world at the time of
 *   the request (see portfolioTotals); UNSUBSCRIBE ends the subscription and gets IS_OK;
 * - what an area's service (stubs/stubs/*Service.java) registers with handle(type, handler): each
 *   answers from the shared world (StubWorld) and may push more messages on the connection later;
 * - anything else: the request id with a text saying it is not served here.
 */
public class TradingServerStub implements Closeable {
    /** Error code of a wrong user name or password (not one the app knows by code). */
    public static final int INVALID_CREDENTIALS = 101;
    /** The app's ServerErrorReason.PROD_PAPER_INVALID_LOGIN. */
    public static final int PROD_PAPER_INVALID_LOGIN = 201;
    private static final long PAPER_MODE = 0x4;
    /** The demo login's user (UserCredentials.EDEMO). */
    private static final String DEMO_USER = "edemo";
    private static final int HEARTBEAT_INTERVAL_SEC = 30;

    /** XYZ protocol byte and the kinds of its second-factor request and response. */
    private static final int XYZ_PROTOCOL = 1;
    private static final int SECOND_FACTOR_REQUEST = 5;
    private static final int SECOND_FACTOR_RESPONSE = 6;
    /** The offer of a user's devices ("id=name" lines after a flags byte) and the choice (an id; empty for read-only). */
    private static final int TOKEN_SELECT_REQUEST = 7;
    private static final int TOKEN_SELECT_RESPONSE = 8;
    /** The app's READ_ONLY_ACCESS_STATE of a read-only session. */
    private static final int READ_ONLY = 1;
    /** The code of a device that is IB Key: IbKeyService checks its response. */
    private static final String IB_KEY_DEVICE = "";

    /**
     * A user of the world: the password, the one (paper) account and, for a user with a second
     * factor, its auth type and the code that answers it (auth type 0: none).
     */
    private static class User {
        final String m_password;
        final String m_paperAccount;
        final int m_authType;
        final String m_secondFactorCode;
        /** The second-factor devices of a user who has several: id to {name, auth type, code}. */
        final Map<String, String[]> m_devices = new java.util.LinkedHashMap<>();
        /** The user's paper accounts after the first (demo5 has two). */
        final List<String> m_moreAccounts = new java.util.ArrayList<>();

        User(String password, String paperAccount) {
            this(password, paperAccount, 0, null);
        }

        User(String password, String paperAccount, int authType, String secondFactorCode) {
            m_password = password;
            m_paperAccount = paperAccount;
            m_authType = authType;
            m_secondFactorCode = secondFactorCode;
        }
    }

    /** Cash of a paper account when the world starts, in its base currency. */
    private static final double PAPER_START_CASH = 1_000_000.0;

    private final Map<String, User> m_users = new ConcurrentHashMap<>();
    /** The cash of the users' paper accounts, by account code. */
    private final Map<String, Double> m_cash = new ConcurrentHashMap<>();
    private final Map<String, String> m_sessions = new ConcurrentHashMap<>();
    /** The user and session id logged in on the connection that this thread serves. */
    private final ThreadLocal<String[]> m_connectionSession = new ThreadLocal<>();
    /** Whether the login on the connection that this thread serves came from a white-labeled app. */
    private final ThreadLocal<Boolean> m_whiteLabeledLogin = new ThreadLocal<>();
    /** The users whose password was right and who owe the second factor, by the app's CLIENT_ID. */
    private final Map<Long, String> m_awaitingSecondFactor = new ConcurrentHashMap<>();
    /** The code that the device a user chose answers, by the app's CLIENT_ID. */
    private final Map<Long, String> m_awaitingCode = new ConcurrentHashMap<>();
    /** The session token each user may log in with instead of the password, and its expiry. */
    private final Map<String, Object[]> m_sessionTokens = new ConcurrentHashMap<>();
    private final java.util.Set<Socket> m_sockets = ConcurrentHashMap.newKeySet();
    /** The users logged in read-only (without the second factor). */
    private final java.util.Set<String> m_readOnlyUsers = ConcurrentHashMap.newKeySet();
    /** Users whose login is live (not paper). */
    private final java.util.Set<String> m_liveUsers = ConcurrentHashMap.newKeySet();
    private final ServerSocket m_serverSocket;
    private final Map<String, Handler> m_handlers = new ConcurrentHashMap<>();
    private final StubWorld m_world = new StubWorld();
    /** The IB Key server, which checks the responses of auth type 4. */
    private final IbKeyService m_ibKey;
    /** The FYI and alerts service, for tests to see its notices and alerts. */
    public final FyiAlertsService m_fyiAlerts;

    /** Answers one message type of a logged-in connection. */
    public interface Handler {
        /** The reply (made with the request's type and id), or null to send none now. */
        BaseMessage answer(Connection connection, MessageProxy request, BaseMessage reply);
    }

    /** One connection of the app: its logged-in user and a way to push messages at any time. */
    public final class Connection {
        private final OutputStream m_out;
        private volatile String m_userName;

        Connection(OutputStream out) {
            m_out = out;
        }

        public String userName() {
            return m_userName;
        }

        /** The paper account of the logged-in user, or null before login. */
        public String account() {
            User user = m_userName != null ? m_users.get(m_userName) : null;
            return user != null ? user.m_paperAccount : null;
        }

        /** The logged-in user's accounts after the first (the paper account); empty before login. */
        public List<String> moreAccounts() {
            User user = m_userName != null ? m_users.get(m_userName) : null;
            return user != null ? user.m_moreAccounts : List.of();
        }

        /** Sends the message now; false once the connection is gone. */
        public boolean send(BaseMessage message) {
            try {
                synchronized (m_out) {
                    m_out.write((message.toStream() + FixParsingHelper.FIELD_SEP).getBytes(StandardCharsets.UTF_8));
                    m_out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public TradingServerStub() throws IOException {
        m_users.put("demo1", new User("demo123", "DU1234567"));
        m_users.put("demo2", new User("demo456", "DU7654321", 2, "246810"));
        User demo3 = new User("demo789", "DU5550003");
        demo3.m_devices.put("phone-7", new String[] {"Phone (mobile app)", "3", "135790"});
        demo3.m_devices.put("temp-code", new String[] {"Temporary code", "2", "864200"});
        m_users.put("demo3", demo3);
        m_world.allowedFeatures("demo3", "read_only,fx_conversion");
        m_users.put("demo4", new User("demo321", "DU4440004", 4, null));
        // demo8 has IB Key and a temporary code, and may log in read-only; demo9's IB Key signs
        // the challenge in the app on the device (sDSA, see IbKeyService)
        User demo8 = new User("demo888", "DU8880008");
        demo8.m_devices.put("ibkey-8", new String[] {"IB Key", "4", IB_KEY_DEVICE});
        demo8.m_devices.put("temp-code", new String[] {"Temporary code", "2", "864200"});
        m_users.put("demo8", demo8);
        m_world.allowedFeatures("demo8", "read_only");
        m_users.put("demo9", new User("demo999", "DU9990099", 4, null));
        m_users.put(DEMO_USER, new User("", "DU9990009"));
        User demo5 = new User("demo555", "DU5550051");
        demo5.m_moreAccounts.add("DU5550052");
        m_users.put("demo5", demo5);
        m_world.allowedFeatures("demo5", "fin_lens");
        m_users.put("demo6", new User("demo666", "DU6660006"));
        m_manualTimeAccounts.add("DU6660006");
        // cash1 may trade parts of a share (and so by amount); preset1's market order TIF preset is one no stock takes
        m_users.put("cash1", new User("cash111", "DU3330003"));
        m_world.fractionalAccounts().add("DU3330003");
        m_users.put("preset1", new User("preset111", "DU3330013"));
        m_world.marketTifPresets().put("DU3330013", "OPG");
        // hsbc1 has a live account only; it may move money out but not in (access rights)
        m_users.put("hsbc1", new User("hsbc111", "U1230061"));
        m_liveUsers.add("hsbc1");
        m_world.allowedFeatures("hsbc1", "uar_links");
        m_world.accessRights("hsbc1", "FINANCIAL_OUTBOUND", "POSITION_TRANSFERS");
        // demo7 (demo777) is an advisor: its master account DF7770007 takes no orders of its own,
        // its client's account DU7770071 does
        User demo7 = new User("demo777", "DF7770007");
        demo7.m_moreAccounts.add("DU7770071");
        m_users.put("demo7", demo7);
        // eu1's account is in the EU (cost report), muni1's resides in New York (muni bonds)
        m_users.put("eu1", new User("eu1111", TicketExtrasService.EU_ACCOUNT));
        m_users.put("muni1", new User("muni111", TicketExtrasService.NY_ACCOUNT));
        for (User user : m_users.values()) {
            m_cash.put(user.m_paperAccount, PAPER_START_CASH);
        }
        m_cash.put("DU7770071", PAPER_START_CASH);
        // demo5's second account holds less cash, so that its totals tell it apart
        m_cash.put("DU5550052", 250_000.0);
        m_world.start(m_cash);
        new OrderEntryService(this);
        m_fyiAlerts = new FyiAlertsService(this);
        new MarketDataService(this);
        new PortfolioService(this);
        new ImpactService(this);
        new WebAppService(this);
        m_ibKey = new IbKeyService(this);
        AndroidKeyStoreStub.install();
        m_serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "TradingServerStub accept");
        accept.setDaemon(true);
        accept.start();
        m_ordersTrades = new OrdersTradesService(this);
        new TradeDetailsService(this);
        new PostTradeService(this);
        new TicketExtrasService(this);
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return m_serverSocket.getLocalPort();
    }

    /** The IB Key server, for tests to see what the device reported and authorised. */
    public IbKeyService ibKey() {
        return m_ibKey;
    }

    /** The world that the answers are computed from. */
    public StubWorld world() {
        return m_world;
    }

    /** Lets the handler answer the messages of that type. */
    public void handle(String type, Handler handler) {
        m_handlers.put(type, handler);
    }

    /** The users logged in read-only. */
    public java.util.Set<String> readOnlyUsers() {
        return m_readOnlyUsers;
    }

    /** The session ids of the logged-in users, by user name. */
    public Map<String, String> sessions() {
        return m_sessions;
    }

    /** Drops every open connection, as a network failure would. */
    public void dropConnections() throws IOException {
        for (Socket socket : m_sockets) {
            socket.close();
        }
    }

    /** Whether the password is the user's (the IB Key server checks it when a user is enabled). */
    boolean passwordMatches(String userName, String password) {
        User user = m_users.get(userName);
        return user != null && user.m_password.equals(password);
    }

    @Override
    public void close() throws IOException {
        m_ibKey.close();
        m_serverSocket.close();
    }

    private void acceptLoop() {
        while (!m_serverSocket.isClosed()) {
            try {
                Socket socket = m_serverSocket.accept();
                Thread serve = new Thread(() -> serve(socket), "TradingServerStub connection");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads messages (each ended by an empty field) and answers each in turn. */
    private void serve(Socket socket) {
        m_sockets.add(socket);
        try (Socket s = socket) {
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            Connection connection = new Connection(s.getOutputStream());
            StringBuilder text = new StringBuilder();
            int prev = -1;
            int c;
            while ((c = in.read()) != -1) {
                if (c == FixParsingHelper.FIELD_SEP && prev == FixParsingHelper.FIELD_SEP) {
                    MessageProxy request = new MessageProxy(text.toString());
                    text.setLength(0);
                    prev = -1;
                    if ("A".equals(request.type())) {
                        BaseMessage reply = login(request);
                        if (reply == null) {
                            return;
                        }
                        String[] session = m_connectionSession.get();
                        connection.m_userName = session != null ? session[0] : null;
                        connection.send(reply);
                        continue;
                    }
                    BaseMessage reply = answer(connection, request);
                    if (reply != null) {
                        connection.send(reply);
                    }
                    continue;
                }
                text.append((char) c);
                prev = c;
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            m_sockets.remove(socket);
            String[] session = m_connectionSession.get();
            if (session != null) {
                m_sessions.remove(session[0], session[1]);
            }
        }
    }

    /** The reply to a request of a connection, or null to send none. */
    private BaseMessage answer(Connection connection, MessageProxy request) {
        String type = request.type();
        BaseMessage reply = new BaseMessage(type);
        reply.add(FixTags.REQUEST_ID.mkTag(request.requestId()));
        Handler handler = m_handlers.get(type);
        if (handler != null) {
            return handler.answer(connection, request, reply);
        }
        if ("H".equals(type) || "PG".equals(type)) {
            reply.add(FixTags.SERVER_TIME.mkTag(System.currentTimeMillis()));
        } else if ("PT".equals(type)) {
            portfolioTotals(request, reply);
        } else {
            reply.add(FixTags.TEXT.mkTag("Message type " + type + " is not served by this server."));
        }
        return reply;
    }

    /**
     * The portfolio totals of the paper account in ACCOUNT, those named in PARTITION_FLAGS, from
     * the world now: net liquidation is the cash plus the positions' market value, buying power
     * (a cash account) is the cash, and the daily P&L is the positions' (StubWorld.dailyPnl). No
     * order holds funds here, so FUNDS_ON_HOLD never goes out.
     * Amounts are text with two decimals. An unknown account gets a TEXT instead of IS_OK.
     */
    private void portfolioTotals(MessageProxy request, BaseMessage reply) {
        if (FixTags.UNSUBSCRIBE.isTrue(request.idMap())) {
            reply.add(FixTags.IS_OK.mkTag(true));
            return;
        }
        String accountCode = FixTags.ACCOUNT.get(request.idMap());
        Double cash = accountCode != null ? m_cash.get(accountCode) : null;
        if (cash == null) {
            reply.add(FixTags.TEXT.mkTag("No portfolio totals for account " + accountCode + "."));
            return;
        }
        double marketValue = 0;
        double dailyPnl = 0;
        for (StubWorld.Position position : m_world.positionsWithClosed(accountCode).values()) {
            marketValue += m_world.marketValue(position);
            dailyPnl += m_world.dailyPnl(position);
        }
        List<String> wanted = Arrays.asList(FixTags.PARTITION_FLAGS.get(request.idMap()).split(","));
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.ACCOUNT.mkTag(accountCode));
        if (wanted.contains(PartitionAllocationDataAdapter.NET_LIQ)) {
            reply.add(FixTags.NET_LIQUIDATION.mkTag(amount(cash + marketValue)));
        }
        if (wanted.contains(PartitionAllocationDataAdapter.BUYING_POWER)) {
            reply.add(FixTags.BUYING_POWER.mkTag(amount(cash)));
        }
        if (wanted.contains(PartitionAllocationDataAdapter.CASH)) {
            reply.add(FixTags.TOTAL_CASH_VALUE.mkTag(amount(cash)));
        }
        if (wanted.contains(PartitionAllocationDataAdapter.DAILY_PNL)) {
            reply.add(FixTags.DAILY_PNL.mkTag(amount(dailyPnl)));
        }
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    private BaseMessage login(MessageProxy request) {
        Integer competingState = FixTags.COMPETING_STATE.get(request.idMap());
        if (competingState != null && competingState == 2) {
            return null;
        }
        BaseMessage reply = new BaseMessage("A");
        reply.add(FixTags.REQUEST_ID.mkTag(request.requestId()));
        String userName = FixTags.USERNAME.get(request.idMap());
        if (userName != null) {
            m_whiteLabeledLogin.set(FixTags.WHITE_LABELED_WB_TWS.isTrue(request.idMap()));
        }
        byte[] secondFactor = userName == null ? xyzPayload(FixTags.AUTH_MESSAGE.get(request.idMap()), SECOND_FACTOR_RESPONSE) : null;
        if (secondFactor != null) {
            return secondFactor(request, reply, new String(secondFactor, StandardCharsets.UTF_8));
        }
        byte[] choice = userName == null ? xyzPayload(FixTags.AUTH_MESSAGE.get(request.idMap()), TOKEN_SELECT_RESPONSE) : null;
        if (choice != null) {
            return deviceChosen(request, reply, new String(choice, StandardCharsets.UTF_8));
        }
        User user = userName != null ? m_users.get(userName) : null;
        byte[] token = user != null ? sessionToken(FixTags.AUTH_MESSAGE.get(request.idMap())) : null;
        if (token != null) {
            Object[] kept = m_sessionTokens.get(userName);
            // the key of the user's DH sign-in (OauthServiceStub) stands for a session token too
            String signInKey = m_world.dhKey(userName);
            boolean signedIn = signInKey != null && MessageDigest.isEqual(new java.math.BigInteger(signInKey, 16).toByteArray(), token);
            if (!signedIn && (kept == null || (Long) kept[1] < System.currentTimeMillis() || !MessageDigest.isEqual((byte[]) kept[0], token))) {
                reply.add(FixTags.ERROR_CODE.mkTag(INVALID_CREDENTIALS));
                reply.add(FixTags.TEXT.mkTag("Invalid session token."));
                return reply;
            }
            return loggedIn(reply, userName, user);
        }
        String dhKey = m_world.dhKey(String.valueOf(userName));
        if (user == null || !(proofMatches(userName, user.m_password, FixTags.AUTH_MESSAGE.get(request.idMap()))
                || dhKey != null && proofMatches(userName, dhKey, FixTags.AUTH_MESSAGE.get(request.idMap())))) {
            reply.add(FixTags.ERROR_CODE.mkTag(INVALID_CREDENTIALS));
            reply.add(FixTags.TEXT.mkTag("Invalid user name or password."));
            return reply;
        }
        Long mode = FixTags.USER_TRADING_MODE.get(request.idMap());
        if ((mode == null || mode != PAPER_MODE) && !DEMO_USER.equals(userName) && !m_liveUsers.contains(userName)) {
            reply.add(FixTags.ERROR_CODE.mkTag(PROD_PAPER_INVALID_LOGIN));
            reply.add(FixTags.TEXT.mkTag("User " + userName + " has a paper account only."));
            return reply;
        }
        if (!user.m_devices.isEmpty()) {
            Long clientId = FixTags.CLIENT_ID.get(request.idMap());
            m_awaitingSecondFactor.put(clientId != null ? clientId : 0L, userName);
            StringBuilder offer = new StringBuilder();
            for (Map.Entry<String, String[]> device : user.m_devices.entrySet()) {
                offer.append(device.getKey()).append('=').append(device.getValue()[0]).append('\n');
            }
            byte[] lines = offer.toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[lines.length + 7];
            body[3] = (byte) (lines.length + 3);
            body[4] = XYZ_PROTOCOL;
            body[5] = TOKEN_SELECT_REQUEST;
            body[6] = 1; // read-only allowed
            System.arraycopy(lines, 0, body, 7, lines.length);
            reply.add(FixTags.AUTH_MESSAGE.mkTag(toHex(body)));
            return reply;
        }
        if (user.m_authType != 0) {
            Long clientId = FixTags.CLIENT_ID.get(request.idMap());
            m_awaitingSecondFactor.put(clientId != null ? clientId : 0L, userName);
            if (user.m_authType == 4) {
                reply.add(FixTags.AUTH_MESSAGE.mkTag(ibKeyRequest(clientId != null ? clientId : 0L, userName)));
                return reply;
            }
            reply.add(FixTags.AUTH_MESSAGE.mkTag(toHex(new byte[] {0, 0, 0, 3,
                    XYZ_PROTOCOL, SECOND_FACTOR_REQUEST, (byte) user.m_authType})));
            return reply;
        }
        return loggedIn(reply, userName, user);
    }

    /**
     * The device a user with several chose: the second factor of that device is asked for. An
     * empty choice logs the user in read-only, which only users with several devices may do.
     */
    private BaseMessage deviceChosen(MessageProxy request, BaseMessage reply, String deviceId) {
        Long clientId = FixTags.CLIENT_ID.get(request.idMap());
        long key = clientId != null ? clientId : 0L;
        String userName = m_awaitingSecondFactor.get(key);
        User user = userName != null ? m_users.get(userName) : null;
        String[] device = user != null ? user.m_devices.get(deviceId) : null;
        if (user != null && deviceId.isEmpty() && !user.m_devices.isEmpty()) {
            m_awaitingSecondFactor.remove(key);
            m_readOnlyUsers.add(userName);
            reply.add(FixTags.READ_ONLY_ACCESS_STATE.mkTag(READ_ONLY));
            return loggedIn(reply, userName, user);
        }
        if (device == null) {
            m_awaitingSecondFactor.remove(key);
            reply.add(FixTags.ERROR_CODE.mkTag(INVALID_CREDENTIALS));
            reply.add(FixTags.TEXT.mkTag(deviceId.isEmpty() ? "Read-only access is not available for this user." : "Unknown second-factor device."));
            return reply;
        }
        m_awaitingCode.put(key, device[2]);
        reply.add(FixTags.AUTH_MESSAGE.mkTag(IB_KEY_DEVICE.equals(device[2]) ? ibKeyRequest(key, userName) : toHex(new byte[] {0, 0, 0, 3,
                XYZ_PROTOCOL, SECOND_FACTOR_REQUEST, (byte) Integer.parseInt(device[1])})));
        return reply;
    }

    /** The request of an IB Key response (auth type 4) to the challenge that IbKeyService makes for the client's login. */
    private String ibKeyRequest(long clientId, String userName) {
        byte[] challenge = m_ibKey.challenge(clientId, userName).getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[challenge.length + 7];
        body[3] = (byte) (challenge.length + 3);
        body[4] = XYZ_PROTOCOL;
        body[5] = SECOND_FACTOR_REQUEST;
        body[6] = 4;
        System.arraycopy(challenge, 0, body, 7, challenge.length);
        return toHex(body);
    }

    /** The answer to the second-factor code of the client that owes it. */
    private BaseMessage secondFactor(MessageProxy request, BaseMessage reply, String code) {
        Long clientId = FixTags.CLIENT_ID.get(request.idMap());
        String userName = m_awaitingSecondFactor.remove(clientId != null ? clientId : 0L);
        String deviceCode = m_awaitingCode.remove(clientId != null ? clientId : 0L);
        User user = userName != null ? m_users.get(userName) : null;
        if (user == null) {
            reply.add(FixTags.ERROR_CODE.mkTag(INVALID_CREDENTIALS));
            reply.add(FixTags.TEXT.mkTag("No login is waiting for a security code."));
            return reply;
        }
        if (user.m_authType == 4 || IB_KEY_DEVICE.equals(deviceCode) ? !m_ibKey.verify(clientId != null ? clientId : 0L, userName, code)
                : !code.equals(deviceCode != null ? deviceCode : user.m_secondFactorCode)) {
            reply.add(FixTags.ERROR_CODE.mkTag(INVALID_CREDENTIALS));
            reply.add(FixTags.TEXT.mkTag("Invalid security code."));
            return reply;
        }
        return loggedIn(reply, userName, user);
    }

    /** The IS_OK reply with the session facts of the user, who now has a session. */
    private BaseMessage loggedIn(BaseMessage reply, String userName, User user) {
        String sessionId = UUID.randomUUID().toString();
        m_sessions.put(userName, sessionId);
        m_connectionSession.set(new String[] {userName, sessionId});
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.SERVER_NAME.mkTag("stub-" + host() + ":" + port()));
        reply.add(FixTags.ACCOUNT.mkTag(user.m_paperAccount));
        reply.add(FixTags.CAN_CLOSE_POSITION.mkTag(true));
        reply.add(FixTags.MANUAL_ORDER_TIME_ACCOUNT.mkTag(m_manualTimeAccounts.contains(user.m_paperAccount)));
        reply.add(FixTags.FRACTIONAL_ACCOUNT.mkTag(m_world.fractionalAccounts().contains(user.m_paperAccount)));
        for (String account : user.m_moreAccounts) {
            reply.add(FixTags.ACCOUNT.mkTag(account));
            reply.add(FixTags.CAN_CLOSE_POSITION.mkTag(true));
            reply.add(FixTags.MANUAL_ORDER_TIME_ACCOUNT.mkTag(m_manualTimeAccounts.contains(account)));
            reply.add(FixTags.FRACTIONAL_ACCOUNT.mkTag(m_world.fractionalAccounts().contains(account)));
        }
        reply.add(FixTags.PAPER_USER_NAME.mkTag(userName));
        reply.add(FixTags.HEARTBEAT_INTERVAL.mkTag(HEARTBEAT_INTERVAL_SEC));
        reply.add(FixTags.HEARTBEAT_TIMEOUT.mkTag(2 * HEARTBEAT_INTERVAL_SEC));
        reply.add(FixTags.CCP_SESSION_ID.mkTag(sessionId));
        reply.add(FixTags.AVAILABLE_CHART_PERIODS.mkTag("1d;1w;1m;3m;1y"));
        if (Boolean.TRUE.equals(m_whiteLabeledLogin.get())) {
            reply.add(FixTags.WHITE_LABELED_USER.mkTag(true));
            reply.add(FixTags.WHITE_LABELED_NAME.mkTag("HSBC Trader"));
        }
        if (m_world.allowedFeatures(userName) != null) {
            reply.add(FixTags.ALLOWED_FEATURES.mkTag(m_world.allowedFeatures(userName)));
        }
        if (HttpServerStub.configuredUrl() != null) {
            reply.add(FixTags.SSO_BASE_URL.mkTag(HttpServerStub.configuredUrl() + "/sso/Dispatcher"));
            // the links the app keeps for use without a session
            reply.add(FixTags.NSE_LINKS.mkTag("{\"signup\":\"" + HttpServerStub.configuredUrl() + "/signup\",\"password_reset\":\""
                    + HttpServerStub.configuredUrl() + "/password_reset\""
                    // the pages of the FYI notices' FAQ and iBot ticket tools (tws://FYIFAQ, tws://IBOTTICKET)
                    + ",\"fyifaq\":\"" + HttpServerStub.configuredUrl() + "/link/android/fyifaq\",\"ibotticket\":\""
                    + HttpServerStub.configuredUrl() + "/link/android/ibotticket\"}"));
        }
        // A new session 'K' and pc; the session token the app keeps is SHA-256 of pc and K, valid 45 minutes.
        java.util.Random random = new java.security.SecureRandom();
        java.math.BigInteger k = new java.math.BigInteger(128, random);
        java.math.BigInteger pc = new java.math.BigInteger(128, random);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(com.connection.auth2.Util.trim(pc.toByteArray()));
            digest.update(com.connection.auth2.Util.trim(k.toByteArray()));
            byte[] token = new java.math.BigInteger(1, digest.digest()).toByteArray();
            m_sessionTokens.put(userName, new Object[] {token, System.currentTimeMillis() + 45 * 60_000L});
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        reply.add(FixTags.SESSION_TOKEN.mkTag(k.toString(16) + ":" + pc.toString(16)));
        return reply;
    }

    /** The token of the hex auth message when it is the session-token (ST) client response, else null. */
    private static byte[] sessionToken(String hex) {
        if (hex == null || hex.length() % 2 != 0 || hex.length() < 12) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes[4] == 2 && bytes[5] == 2 ? Arrays.copyOfRange(bytes, 6, bytes.length) : null;
    }

    /** The payload of the hex auth message when it is an XYZ message of that kind, else null. */
    private static byte[] xyzPayload(String hex, int kind) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        if (bytes.length < 6 || bytes[4] != XYZ_PROTOCOL || bytes[5] != kind) {
            return null;
        }
        return Arrays.copyOfRange(bytes, 6, bytes.length);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Whether the hex auth message is the XYZ client proof of this user and password. */
    private static boolean proofMatches(String userName, String password, String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return false;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        if (bytes.length < 6 || bytes[4] != 1 || bytes[5] != 3) {
            return false;
        }
        try {
            byte[] expected = MessageDigest.getInstance("SHA-256")
                    .digest((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Arrays.copyOfRange(bytes, 6, bytes.length));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The WebSocket of the STOMP services (it registers itself), for tests to hold its answers. */
    public volatile TradesWebSocketService m_tradesWebSocket;

    /** The handler of the message type, or null: a service may pass on what it does not answer itself. */
    public Handler handler(String type) {
        return m_handlers.get(type);
    }

    /** The accounts whose orders and cancels carry the time the user decided them. */
    private final java.util.Set<String> m_manualTimeAccounts = ConcurrentHashMap.newKeySet();

    /** The live orders and cancels stand-in, for tests to read what reached it. */
    public final OrdersTradesService m_ordersTrades;
}
