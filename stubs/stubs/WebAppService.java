package stubs;

import java.util.Locale;

import melneno.RestWebAppType;
import melneno.WebDrivenCommand;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trading server's part in the web apps: on a logged-in connection it answers
 * - "WD" of link type "webapps": the web apps the server offers, {"webapps":[{type,url,sso}]} in
 *   TEXT, each on the HTTP stand-in (the setting HttpServerStub.URL_PROPERTY): /webapp/{type},
 *   the DAM_SSO entry at its SSO dispatcher; every web app but the ads asks for SSO; with no HTTP
 *   server set, the list is empty; "WD" of another link type carries a web app's messages
 *   (webAppMessage: the handshake, then the account's balances);
 * - "LK" links of a link type: TEXT holds the links as a JSON array of {id,url,header,success},
 *   the pages /link/{type}/{id} of the HTTP stand-in; the type's links are its titles below, or
 *   one link named after the type; the "rest_api" link is the base URL of the web API;
 * - "TE" telemetry events: kept in the world (StubWorld.telemetry), not answered.
 */
public class WebAppService {
    /** The links of the drawer's link sections and the account menu, by link type. */
    private static final String[][] LINKS = {
            {"trade", "trade_worldwide", "Trade Worldwide", "option_wizard", "Option Wizard"},
            {"ACCOUNT_NEW", "account_settings", "Account Settings", "reports", "Reports"},
            {"RESEARCH", "market_research", "Market Research"},
            {"TRANSFERS", "deposit", "Deposit", "withdrawal", "Withdraw", "position_transfer", "Transfer Positions"},
            {"transfers", "deposit", "Deposit", "withdrawal", "Withdraw", "position_transfer", "Transfer Positions"},
            {"account_deposit", "account_deposit", "Deposit Funds"},
            {"account_withdraw", "account_withdraw", "Withdraw Funds"},
            {"statements_and_tax", "statements", "Statements", "tax_forms", "Tax Forms"},
            {"about_new", "whats_new", "What's New"},
            {"rest_api", "rest_api", "Web API"},
    };

    public WebAppService(TradingServerStub server) {
        server.handle(WebDrivenCommand.MESSAGE_TYPE, (connection, request, reply) -> {
            try {
                if (!"webapps".equals(FixTags.LINK_TYPE.get(request.idMap()))) {
                    return webAppMessage(server, connection, request, reply);
                }
                return webApps(request, reply);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // Telemetry events are kept in the world, with no answer.
        server.handle(control.TelemetryManager.TYPE, (connection, request, reply) -> {
            server.world().telemetry(FixTags.TELEMETRY_EVENT.get(request.idMap()));
            return null;
        });
        server.handle("LK", (connection, request, reply) -> {
            try {
                return links(request, reply);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private BaseMessage webApps(MessageProxy request, BaseMessage reply) throws JSONException {
        if (!"webapps".equals(FixTags.LINK_TYPE.get(request.idMap()))) {
            reply.add(FixTags.TEXT.mkTag("Only the web apps list is served here."));
            return reply;
        }
        String base = HttpServerStub.configuredUrl();
        JSONArray webApps = new JSONArray();
        for (RestWebAppType type : RestWebAppType.values()) {
            if (base == null || type == RestWebAppType.UNKNOWN) {
                continue;
            }
            String url = type == RestWebAppType.DAM_SSO ? base + "/sso/Dispatcher" : base + "/webapp/" + type.codeName();
            webApps.put(new JSONObject().put("type", type.codeName()).put("url", url)
                    .put("sso", type != RestWebAppType.ADS_MANAGER));
        }
        reply.add(FixTags.LINK_TYPE.mkTag("webapps"));
        reply.add(FixTags.TEXT.mkTag(new JSONObject().put("webapps", webApps).toString()));
        return reply;
    }

    /**
     * A web app's transparent message (TEXT {"T":..,"P":..}): the handshake "HS" is acknowledged,
     * and then the account's balances follow, {"T":"BAL","P":{acctId,cash,netLiq}}, computed from
     * the world; a sign-off "SO" gets no reply, other messages an "ERR" naming them.
     */
    private BaseMessage webAppMessage(TradingServerStub server, TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) throws JSONException {
        JSONObject message = new JSONObject(String.valueOf(FixTags.TEXT.get(request.idMap())));
        String instance = FixTags.SERVER_ID.get(request.idMap());
        reply.add(FixTags.SERVER_ID.mkTag(instance));
        String type = message.optString("T");
        if ("SO".equals(type)) {
            return null;
        }
        if (!"HS".equals(type)) {
            reply.add(FixTags.TEXT.mkTag(new JSONObject().put("T", "ERR").put("P", "unknown message " + type).toString()));
            return reply;
        }
        reply.add(FixTags.TEXT.mkTag(new JSONObject().put("T", "HS").toString()));
        connection.send(reply);
        String account = connection.account();
        StubWorld world = server.world();
        Double cash = account != null ? world.cash(account) : null;
        if (cash == null) {
            return null;
        }
        double netLiq = cash;
        for (StubWorld.Position position : world.positions(account).values()) {
            netLiq += world.marketValue(position);
        }
        BaseMessage balances = new BaseMessage(WebDrivenCommand.MESSAGE_TYPE);
        balances.add(FixTags.REQUEST_ID.mkTag(FixTags.REQUEST_ID.get(request.idMap())));
        balances.add(FixTags.SERVER_ID.mkTag(instance));
        balances.add(FixTags.TEXT.mkTag(new JSONObject().put("T", "BAL").put("P", new JSONObject()
                .put("acctId", account).put("cash", cash).put("netLiq", netLiq)).toString()));
        return balances;
    }

    private BaseMessage links(MessageProxy request, BaseMessage reply) throws JSONException {
        String type = FixTags.LINK_TYPE.get(request.idMap());
        String base = HttpServerStub.configuredUrl();
        JSONArray links = new JSONArray();
        String[] row = null;
        for (String[] candidate : LINKS) {
            if (candidate[0].equals(type)) {
                row = candidate;
            }
        }
        if (row == null) {
            row = new String[] {type, type, title(type)};
        }
        for (int i = 1; i + 1 < row.length; i += 2) {
            links.put(new JSONObject().put("id", row[i]).put("header", row[i + 1]).put("success", base != null)
                    .put("url", base == null ? "" : "rest_api".equals(type) ? base + "/tws.proxy" : base + "/link/" + type + "/" + row[i]));
        }
        reply.add(FixTags.LINK_TYPE.mkTag(type));
        reply.add(FixTags.TEXT.mkTag(links.toString()));
        return reply;
    }

    /** "account_management" or "ACCOUNT_MANAGEMENT" -> "Account Management". */
    private static String title(String type) {
        StringBuilder title = new StringBuilder();
        for (String word : String.valueOf(type).split("_")) {
            if (!word.isEmpty()) {
                title.append(title.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1).toLowerCase(Locale.US));
            }
        }
        return title.toString();
    }
}
