package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.MktDataField;
import mktdata.UDataFlagMask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the trading server's order ticket extras (part of TradingServerStub), on top of
 * the order entry and market data stand-ins whose answers it extends:
 * - a municipal bond of California (MUNI_CONID): its market data carries its fixed data with the
 *   state code (BOND_FIXED_DATA). Its order rules ("or") for an account that resides in another
 *   state carry the muni compliance: the prompt to confirm (the interest may be taxed in the
 *   account's state) and the compliance string; a submit ("d") of such an order without that
 *   string (MUNI_COMPLIANCE_STR) fails, one with it goes on to the order entry stand-in;
 * - EU accounts (EU_ACCOUNT): their order rules' presets say the account gets the IBKR EU cost
 *   report (orderPresets.ibkrEuCostReportEligible). A what-if ("ow") with WHATIF_WITH_PDF of an
 *   EU account carries the report (euCostReport: template, language and the report's XML, from
 *   the order's amount and the world's commission);
 * - the HTTP stand-in's cost report service (costReport): POST {web API}/costreport/ibkr with a
 *   report and the sign-on user answers the report as a one-page PDF of its figures;
 * - "CL" the clarification of a contract (CONTRACT_CLARIFICATION_TYPE, CONIDEX) for an order of a
 *   SIDE, ORDER_TYPE and TIF: a crypto ("CRYPTO_" and the exchange it trades through) gets a TEXT
 *   that says where that order is carried out; any other type fails with a TEXT.
 */
public class TicketExtrasService {
    /** The paper account of eu1, an account in the EU. */
    public static final String EU_ACCOUNT = "DU1300131";
    /** The paper account of muni1, which resides in New York. */
    public static final String NY_ACCOUNT = "DU1300132";
    /** A California municipal bond (a conid of this stand-in only). */
    public static final int MUNI_CONID = 501301;
    private static final String MUNI_STATE = "CA";
    private static final String MUNI_DATA = "{\"issuer\":\"CALIFORNIA ST\",\"coupon\":\"5.000\",\"maturity\":\"10/01/2035\","
            + "\"bondType\":\"Municipal\",\"debtClass\":\"General obligation\",\"orgType\":\"State\",\"stateCode\":\"" + MUNI_STATE + "\"}";

    /** The state each account resides in. */
    private final Map<String, String> m_residence = new ConcurrentHashMap<>(Map.of(NY_ACCOUNT, "NY"));
    private final Set<String> m_euAccounts = ConcurrentHashMap.newKeySet();
    private final StubWorld m_world;

    public TicketExtrasService(TradingServerStub server) {
        m_world = server.world();
        m_euAccounts.add(EU_ACCOUNT);
        m_world.contracts().put(MUNI_CONID, new StubWorld.Contract(MUNI_CONID, "CA 5 10/01/35", "BOND", "SMART", "USD",
                "CALIFORNIA ST 5 10/01/35", 101.10, 101.30, 101.20, 100.90));
        TradingServerStub.Handler marketData = server.handler("M");
        server.handle("M", (connection, request, reply) -> muniData(request, marketData.answer(connection, request, reply)));
        TradingServerStub.Handler rules = server.handler("or");
        server.handle("or", (connection, request, reply) -> rules(connection, request, rules.answer(connection, request, reply)));
        TradingServerStub.Handler preview = server.handler("ow");
        server.handle("ow", (connection, request, reply) -> costReport(connection, request, preview.answer(connection, request, reply)));
        server.handle("CL", (connection, request, reply) -> clarification(request, reply));
        TradingServerStub.Handler submit = server.handler("d");
        server.handle("d", (connection, request, reply) -> {
            String refused = muniRefusal(connection, request);
            return refused == null ? submit.answer(connection, request, reply)
                    : reply.add(FixTags.IS_OK.mkTag(false)).add(FixTags.TEXT.mkTag(refused));
        });
    }

    /** "CL": where a crypto order of the side, type and TIF is carried out. */
    private BaseMessage clarification(MessageProxy request, BaseMessage reply) {
        String type = FixTags.CONTRACT_CLARIFICATION_TYPE.get(request.idMap());
        StubWorld.Contract contract = OrderEntryService.contract(m_world, request);
        if (type == null || !type.startsWith("CRYPTO_") || contract == null) {
            return reply.add(FixTags.IS_OK.mkTag(false)).add(FixTags.TEXT.mkTag("No clarification of " + type + "."));
        }
        Character side = FixTags.SIDE.get(request.idMap());
        return reply.add(FixTags.IS_OK.mkTag(true)).add(FixTags.TEXT.mkTag(String.format(Locale.US,
                "%s %s: this %s %s order is carried out by %s, which holds the coins; it is not routed to an exchange.",
                side != null && side == 'S' ? "Selling" : "Buying", contract.m_symbol, FixTags.ORDER_TYPE.get(request.idMap()),
                FixTags.TIF.get(request.idMap()), type.substring("CRYPTO_".length()))));
    }

    /** The muni bond's fixed data, when the record asks for it. */
    private BaseMessage muniData(MessageProxy request, BaseMessage reply) {
        String flags = FixTags.MKT_DATA_FLAGS.get(request.idMap());
        StubWorld.Contract contract = OrderEntryService.contract(m_world, request);
        if (reply != null && contract != null && contract.m_conid == MUNI_CONID && flags != null
                && UDataFlagMask.decode(flags).isSet(MktDataField.BOND_FIXED_DATA)) {
            reply.add(FixTags.BOND_FIXED_DATA.mkTag(MUNI_DATA));
        }
        return reply;
    }

    /** The compliance an order of the account in the contract must carry, or null for none. */
    private String muniCompliance(String account, StubWorld.Contract contract) {
        String residence = m_residence.get(account);
        if (contract == null || contract.m_conid != MUNI_CONID || residence == null || residence.equals(MUNI_STATE)) {
            return null;
        }
        return "OUT_OF_STATE:" + MUNI_STATE + "/" + residence;
    }

    private BaseMessage rules(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String account = OrderEntryService.account(connection, request);
        String compliance = muniCompliance(account, OrderEntryService.contract(m_world, request));
        boolean eu = m_euAccounts.contains(account);
        String payload = reply != null ? reply.get(FixTags.JSON_PAYLOAD) : null;
        if (payload == null || (compliance == null && !eu)) {
            return reply;
        }
        try {
            JSONObject json = new JSONObject(payload);
            if (compliance != null) {
                json.put("muniCompliance", new JSONObject().put("compliance", compliance)
                        .put("promptMsg", "This bond is issued in " + MUNI_STATE + ", not in your state of residence ("
                                + m_residence.get(account) + "): its interest may be taxed in your state. Do you want to continue?"));
            }
            if (eu) {
                json.put("orderPresets", new JSONObject().put("ibkrEuCostReportEligible", true));
            }
            return withPayload(reply, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply with its JSON_PAYLOAD replaced. */
    private static BaseMessage withPayload(BaseMessage reply, JSONObject json) {
        BaseMessage out = new BaseMessage(reply.type());
        for (FixTag<?> tag : reply.tags()) {
            if (tag.fixId() != FixTags.JSON_PAYLOAD.fixId()) {
                out.add(tag);
            }
        }
        return out.add(FixTags.JSON_PAYLOAD.mkTag(json.toString()));
    }

    /** An EU account's what-if that asks for the PDF gets the cost report of the order. */
    private BaseMessage costReport(TradingServerStub.Connection connection, MessageProxy request, BaseMessage reply) {
        String account = OrderEntryService.account(connection, request);
        StubWorld.Contract contract = OrderEntryService.contract(m_world, request);
        String payload = reply != null ? reply.get(FixTags.JSON_PAYLOAD) : null;
        if (payload == null || contract == null || !m_euAccounts.contains(account) || !FixTags.WHATIF_WITH_PDF.isTrue(request.idMap())) {
            return reply;
        }
        try {
            JSONObject preview = new JSONObject(payload);
            double amount = Double.parseDouble(preview.getString("amount").replace(",", ""));
            double commission = Double.parseDouble(preview.getString("commission").replace(",", ""));
            Character side = FixTags.SIDE.get(request.idMap());
            String cost = String.format(Locale.US, "value=\"%.2f\" percent=\"%.2f%%\"", commission, amount > 0 ? 100 * commission / amount : 0);
            String xml = "<EUCostReport>\n  <clientName>" + connection.userName() + "</clientName>\n  <accountNumber>" + account
                    + "</accountNumber>\n  <contractName>" + contract.m_symbol + "</contractName>\n  <tradingCurrency>" + contract.m_currency
                    + "</tradingCurrency>\n  <direction>" + (side != null && side == 'S' ? "SHORT" : "LONG")
                    + "</direction>\n  <orderValueInTrdCcy>" + String.format(Locale.US, "%.2f", amount)
                    + "</orderValueInTrdCcy>\n  <totalInvestmentServicesCost " + cost + "/>\n  <totalAggregatedCost " + cost + "/>\n</EUCostReport>";
            preview.put("euCostReport", new JSONObject().put("lang", "en").put("template", "EU_COST_OPENING").put("xmlData", xml));
            return withPayload(reply, preview);
        } catch (JSONException | NumberFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Why the submit of a muni order is refused (its compliance is missing or wrong), or null. */
    private String muniRefusal(TradingServerStub.Connection connection, MessageProxy request) {
        if (FixTags.MESSAGE_OPTIONS.get(request.idMap()) != null) {
            return null;
        }
        String compliance = muniCompliance(OrderEntryService.account(connection, request), OrderEntryService.contract(m_world, request));
        String sent = FixTags.MUNI_COMPLIANCE_STR.get(request.idMap());
        return compliance != null && !compliance.equals(sent) ? "The municipal bond order needs its compliance confirmed." : null;
    }

    /**
     * The web API's cost report service (POST /tws.proxy/costreport/{type}): the report of the body
     * for the sign-on user, as a PDF of its figures; no user gets 401, an unreadable report 400.
     */
    public static void costReport(HttpExchange exchange, String user) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        int code = 200;
        byte[] answer;
        if (user == null) {
            code = 401;
            answer = "SSO credentials required".getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                JSONObject report = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
                List<String> lines = new ArrayList<>();
                lines.add("Costs and charges (" + report.getString("template") + ") for " + user);
                Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>|<(\\w+) value=\"([^\"]*)\" percent=\"([^\"]*)\"/>")
                        .matcher(report.getString("xmlData"));
                while (m.find()) {
                    lines.add(m.group(1) != null ? m.group(1) + ": " + m.group(2) : m.group(3) + ": " + m.group(4) + " (" + m.group(5) + ")");
                }
                answer = pdf(lines);
            } catch (JSONException e) {
                code = 400;
                answer = ("unreadable report: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/pdf" : "text/plain");
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** A one-page PDF with the lines of text, one under the other. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        text.append("ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
