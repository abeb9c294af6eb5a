package stubs;

import AlvoVik.ProtocolUtilWeb;

import com.connection.auth2.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the OAuth 2.0 + Diffie-Hellman sign-in service of the HSBC login (the REST API
 * that OauthDhRestAPI calls) and for the HSBC app on the device that approves a sign-in. It serves
 * on 127.0.0.1 and a free port, under baseUrl():
 * - POST /authorizations: a new authorization (id, and the URL that opens the HSBC app);
 * - approve(authorizationUrl), the HSBC app: its customer approves, and the app's redirect link
 *   back (scheme comhsbchsbcuaeworldtrader, the authorization code as path, the region) comes back;
 * - POST /userinfo with that code: the customer's user name and the DH start (p, g, A = g^a mod p,
 *   a challenge c, the digest algorithm);
 * - POST /dh/sessions with B and the challenge response: K = H(B^a mod p) and the expected
 *   response H(c, K) are computed; when they match, K is the session key, kept in the world for
 *   the trading stand-in's login of that user (StubWorld.dhKey).
 */
public class OauthServiceStub implements Closeable {
    /** The 1024-bit MODP group of RFC 2409 (group 2), generator 2. */
    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final String ALG = "SHA-256";

    /** One sign-in: its provider, the code the HSBC app gave, and the DH secret a and challenge. */
    private static final class Authorization {
        final String m_provider;
        volatile String m_code;
        volatile BigInteger m_secret;
        volatile BigInteger m_challenge;

        Authorization(String provider) {
            m_provider = provider;
        }
    }

    private final StubWorld m_world;
    private final String m_customer;
    private final String m_region;
    private final HttpServer m_server;
    private final SecureRandom m_random = new SecureRandom();
    private final Map<String, Authorization> m_authorizations = new ConcurrentHashMap<>();

    /**
     * @param customer the trading user whom the HSBC app signs in
     * @param region the region code the HSBC app sends back (AU, UA)
     */
    public OauthServiceStub(StubWorld world, String customer, String region) throws IOException {
        m_world = world;
        m_customer = customer;
        m_region = region;
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/auth/api/v1/", this::serve);
        m_server.start();
        // the URL delivery service (HttpServerStub) names this service to the app
        world.authEndPoint(baseUrl());
    }

    /** The base URL of the REST API (the app's ibroker_auth_endpoint setting). */
    public String baseUrl() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/auth/api/v1";
    }

    /**
     * The HSBC app opened with the authorization URL: the customer approves, and the link back to
     * the app comes back.
     */
    public String approve(String authorizationUrl) {
        String id = URI.create(authorizationUrl).getQuery().replace("authorizationId=", "");
        Authorization authorization = m_authorizations.get(id);
        if (authorization == null) {
            throw new IllegalArgumentException("no authorization " + id);
        }
        authorization.m_code = new BigInteger(64, m_random).toString(16);
        return "comhsbchsbcuaeworldtrader://entertk/" + authorization.m_code + "?region=" + m_region;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/auth/api/v1".length());
        JSONObject reply;
        int status = 200;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("/authorizations".equals(path)) {
                String id = new BigInteger(64, m_random).toString(16);
                m_authorizations.put(id, new Authorization(request.getString("providerName")));
                reply = new JSONObject().put("authorizationId", id)
                        .put("authorizationUrl", "hsbcapp://authorize?authorizationId=" + id)
                        .put("providerName", request.getString("providerName"));
                status = 201;
            } else if ("/userinfo".equals(path)) {
                reply = userInfo(request);
            } else if ("/dh/sessions".equals(path)) {
                reply = session(request);
            } else {
                reply = null;
            }
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            status = 401;
        }
        byte[] body = (reply != null ? reply.toString() : "{\"error\":\"not authorized\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The customer and the DH start, for the code the HSBC app gave to this authorization. */
    private JSONObject userInfo(JSONObject request) throws JSONException {
        Authorization authorization = m_authorizations.get(request.getString("authorizationId"));
        if (authorization == null || authorization.m_code == null
                || !authorization.m_code.equals(request.getString("authorizationCode"))
                || !authorization.m_provider.equals(request.getString("providerName"))) {
            return null;
        }
        authorization.m_secret = new BigInteger(256, m_random);
        authorization.m_challenge = new BigInteger(128, m_random);
        JSONObject dh = new JSONObject().put("alg", ALG).put("p", P.toString(16)).put("g", G.toString(16))
                .put("A", G.modPow(authorization.m_secret, P).toString(16))
                .put("c", authorization.m_challenge.toString(16));
        return new JSONObject().put("userInfo", new JSONObject().put("userName", m_customer))
                .put("dhInitParameters", dh);
    }

    /** Checks the challenge response against K = H(B^a mod p); a match makes K the session key. */
    private JSONObject session(JSONObject request) throws NoSuchAlgorithmException, JSONException {
        Authorization authorization = m_authorizations.remove(request.getString("authorizationId"));
        if (authorization == null || authorization.m_secret == null || !m_customer.equals(request.getString("userName"))) {
            return null;
        }
        BigInteger b = new BigInteger(request.getString("B"), 16);
        MessageDigest digest = MessageDigest.getInstance(ALG);
        digest.update(Util.trim(b.modPow(authorization.m_secret, P).toByteArray()));
        BigInteger k = new BigInteger(1, digest.digest());
        BigInteger expected = ProtocolUtilWeb.messageDigestFromBytesBI(ALG,
                new byte[][] {Util.trim(authorization.m_challenge.toByteArray()), Util.trim(k.toByteArray())});
        if (!expected.equals(new BigInteger(request.getString("CR"), 16))) {
            return null;
        }
        m_world.dhKey(m_customer, k.toString(16));
        return new JSONObject().put("userName", m_customer);
    }

    @Override
    public void close() {
        m_server.stop(0);
    }
}
