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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * Stands in for the trading server the app logs in to (the login gateway and the session that
 * follows), on 127.0.0.1 and a free port. It speaks the app's wire format: tag=value fields ended
 * by \u0001, the type in tag 35, one more \u0001 ending each message. Its world is a user with a
 * password and a paper account. It answers:
 * - "A" login: the password proof in AUTH_MESSAGE (4-byte header, XYZ protocol byte 1, client
 *   proof kind 3, then SHA-256 of "user:password") is checked against the user's password; a
 *   paper login of a known user with the right proof gets IS_OK with the session facts, a wrong
 *   user or password gets ERROR_CODE 101 with a text, a live login of a paper-only user gets 201;
 *   COMPETING_STATE 2 (disconnect request) closes the connection;
 * - "H" heartbeat: the same request id and the server time;
 * - anything else: the request id with a text saying it is not served here.
 */
public class TradingServerStub implements Closeable {
    /** Error code of a wrong user name or password (not one the app knows by code). */
    public static final int INVALID_CREDENTIALS = 101;
    /** The app's ServerErrorReason.PROD_PAPER_INVALID_LOGIN. */
    public static final int PROD_PAPER_INVALID_LOGIN = 201;
    private static final long PAPER_MODE = 0x4;
    private static final int HEARTBEAT_INTERVAL_SEC = 30;

    /** A user of the world: the password and the one (paper) account. */
    private static class User {
        final String m_password;
        final String m_paperAccount;

        User(String password, String paperAccount) {
            m_password = password;
            m_paperAccount = paperAccount;
        }
    }

    private final Map<String, User> m_users = new ConcurrentHashMap<>();
    private final Map<String, String> m_sessions = new ConcurrentHashMap<>();
    private final ServerSocket m_serverSocket;

    public TradingServerStub() throws IOException {
        m_users.put("demo1", new User("demo123", "DU1234567"));
        m_serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "TradingServerStub accept");
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return m_serverSocket.getLocalPort();
    }

    /** The session ids of the logged-in users, by user name. */
    public Map<String, String> sessions() {
        return m_sessions;
    }

    @Override
    public void close() throws IOException {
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
        try (Socket s = socket) {
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            StringBuilder text = new StringBuilder();
            int prev = -1;
            int c;
            while ((c = in.read()) != -1) {
                if (c == FixParsingHelper.FIELD_SEP && prev == FixParsingHelper.FIELD_SEP) {
                    BaseMessage reply = answer(new MessageProxy(text.toString()));
                    text.setLength(0);
                    prev = -1;
                    if (reply == null) {
                        return;
                    }
                    out.write((reply.toStream() + FixParsingHelper.FIELD_SEP).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    continue;
                }
                text.append((char) c);
                prev = c;
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** The reply to the request, or null to close the connection. */
    BaseMessage answer(MessageProxy request) {
        String type = request.type();
        if ("A".equals(type)) {
            return login(request);
        }
        BaseMessage reply = new BaseMessage(type);
        reply.add(FixTags.REQUEST_ID.mkTag(request.requestId()));
        if ("H".equals(type)) {
            reply.add(FixTags.SERVER_TIME.mkTag(System.currentTimeMillis()));
        } else {
            reply.add(FixTags.TEXT.mkTag("Message type " + type + " is not served by this server."));
        }
        return reply;
    }

    private BaseMessage login(MessageProxy request) {
        Integer competingState = FixTags.COMPETING_STATE.get(request.idMap());
        if (competingState != null && competingState == 2) {
            return null;
        }
        BaseMessage reply = new BaseMessage("A");
        reply.add(FixTags.REQUEST_ID.mkTag(request.requestId()));
        String userName = FixTags.USERNAME.get(request.idMap());
        User user = userName != null ? m_users.get(userName) : null;
        if (user == null || !proofMatches(userName, user.m_password, FixTags.AUTH_MESSAGE.get(request.idMap()))) {
            reply.add(FixTags.ERROR_CODE.mkTag(INVALID_CREDENTIALS));
            reply.add(FixTags.TEXT.mkTag("Invalid user name or password."));
            return reply;
        }
        Long mode = FixTags.USER_TRADING_MODE.get(request.idMap());
        if (mode == null || mode != PAPER_MODE) {
            reply.add(FixTags.ERROR_CODE.mkTag(PROD_PAPER_INVALID_LOGIN));
            reply.add(FixTags.TEXT.mkTag("User " + userName + " has a paper account only."));
            return reply;
        }
        String sessionId = UUID.randomUUID().toString();
        m_sessions.put(userName, sessionId);
        reply.add(FixTags.IS_OK.mkTag(true));
        reply.add(FixTags.SERVER_NAME.mkTag("stub-" + host() + ":" + port()));
        reply.add(FixTags.ACCOUNT.mkTag(user.m_paperAccount));
        reply.add(FixTags.PAPER_USER_NAME.mkTag(userName));
        reply.add(FixTags.HEARTBEAT_INTERVAL.mkTag(HEARTBEAT_INTERVAL_SEC));
        reply.add(FixTags.HEARTBEAT_TIMEOUT.mkTag(2 * HEARTBEAT_INTERVAL_SEC));
        reply.add(FixTags.CCP_SESSION_ID.mkTag(sessionId));
        return reply;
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
}
