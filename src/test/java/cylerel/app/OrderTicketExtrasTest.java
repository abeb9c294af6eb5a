package cylerel.app;

import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;


import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.orders.TransparentSlidingPaneLayout;

import cylerel.shared.R;
import cylerel.shared.interfaces.SharedFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;
import stubs.TicketExtrasService;

/**
 * The order ticket's extras: the chart trader's pane (target/screens/ticket-chart-trader.png), the
 * IBKR EU cost report of an EU account, a bond's report link, the compliance prompt of a municipal bond
 * (target/screens/ticket-muni-compliance.png), an event contract's order in the event trader
 * (target/screens/ticket-event-order.png) and a crypto order's clarification
 * (target/screens/ticket-clarification.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class OrderTicketExtrasTest {

    @Test
    public void aPricePickedOnTheChartBecomesTheLimitPrice() throws Exception {
        try (AppSession session = new AppSession("demo1", "demo123", "chart_trader")) {
            Activity ticket = OrderTicketTest.openTicket(265598);
            EditText limit = ticket.findViewById(R.id.lmt_editor);
            View dots = ticket.findViewById(R.id.vertical_ellipsis_icon_id);
            waitFor(() -> "190.05".equals(limit.getText().toString()) && dots.isShown());
            // The settings menu's Price chart switch puts the chart pane beside the form.
            dots.performClick();
            OrderTicketTest.item(ShadowDialog.getLatestDialog(), "Price chart").performClick();
            waitFor(() -> ticket.findViewById(R.id.sliding_right).isShown());

            // While the limit price is typed the keyboard takes half the screen: the chart button shows.
            limit.requestFocus();
            shadowOf(ticket).setCurrentFocus(limit);
            View content = ticket.findViewById(android.R.id.content);
            content.setPadding(0, 0, 0, content.getHeight() / 2);
            View chartButton = ticket.findViewById(R.id.chart_trader_btn);
            waitFor(chartButton::isShown);
            chartButton.performClick();
            TransparentSlidingPaneLayout pane = ticket.findViewById(R.id.sliding_panel);
            View header = ticket.findViewById(R.id.price_select_header);
            waitFor(() -> pane.isOpen() && texts(header).containsAll(java.util.Arrays.asList("AAPL@NASDAQ", "190.00")));
            Screens.save(ticket, "ticket-chart-trader");

            // A tap on the chart's price takes it as the limit price and closes the pane.
            header.performClick();
            waitFor(() -> !pane.isOpen());
            assertEquals(190.0, Double.parseDouble(limit.getText().toString()), 0);
        }
    }

    @Test
    public void anEuAccountsCostImpactOfAWorkingOrderOpensTheCostReportPdf() throws Exception {
        try (AppSession session = new AppSession("eu1", "eu1111")) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
            StubWorld world = session.m_server.world();
            world.place(new StubWorld.Order(world.nextId(), TicketExtrasService.EU_ACCOUNT, 265598, 'B', 10, "LMT", 150.0, "DAY"));
            // The Orders page's working order opens in the ticket, which offers its cost impact.
            Activity ticket = openOrder(session, "AAPL");
            View costImpact = ticket.findViewById(R.id.cost_impact);
            EditText limit = ticket.findViewById(R.id.lmt_editor);
            waitFor(() -> costImpact.isShown() && "150".equals(limit.getText().toString()));
            costImpact.performClick();

            // The what-if's report becomes a PDF at the web API, saved to Downloads and opened.
            Intent[] opened = new Intent[1];
            waitFor(() -> (opened[0] = nextStarted()) != null);
            // the ticket hears the hourglass cleared (posted before the PDF opened) while it is still shown
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Intent view = opened[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("application/pdf", view.getType());
            File pdf = new File(view.getData().getPath());
            assertTrue(pdf.getName(), pdf.getName().startsWith("AAPL_cost_impact_"));
            String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
            assertTrue(text, text.startsWith("%PDF") && text.contains("for eu1") && text.contains("accountNumber: " + TicketExtrasService.EU_ACCOUNT));
            String cost = String.format(java.util.Locale.US, "totalAggregatedCost: %.2f", StubWorld.commission(10));
            assertTrue(text, text.contains("orderValueInTrdCcy: 1500.00") && text.contains(cost));
        }
    }

    /** A bond's ticket (a user allowed bonds) links the bond's report that its market data names; a stock's ticket has no such link. */
    @Test
    public void aBondsTicketOpensItsReport() throws Exception {
        try (AppSession session = new AppSession("muni1", "muni111")) {
            Activity ticket = OrderTicketTest.openTicket(stubs.MarketDataService.BOND_CONID, "98.50");
            View report = ticket.findViewById(R.id.bond_report);
            String url = bondReportOfThisSession(session);
            waitFor(report::isShown);
            assertEquals("Bond report", ((android.widget.TextView) report).getText().toString());
            report.performClick();
            Intent browser = nextStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, browser.getDataString());
            AppSession.leave(ticket);

            Activity stock = OrderTicketTest.openTicket(265598);
            EditText limit = stock.findViewById(R.id.lmt_editor);
            waitFor(() -> "190.05".equals(limit.getText().toString()));
            assertFalse(stock.findViewById(R.id.bond_report).isShown());
        }
    }

    /** The bond's report page at this session's HTTP stand-in, once the bond's record, which the process keeps, names it: this session's market data came. */
    static String bondReportOfThisSession(AppSession session) {
        String url = session.m_http.baseUrl() + "/link/android/bond_report?conid=" + stubs.MarketDataService.BOND_CONID;
        waitFor(() -> control.Control.instance().recordManager().records().stream().anyMatch(r -> url.equals(r.bondReport())));
        return url;
    }

    @Test
    public void anOutOfStateMuniBondAsksForTheComplianceFirst() throws Exception {
        try (AppSession session = new AppSession("muni1", "muni111")) {
            Activity details = ContractDetailsTest.open(TicketExtrasService.MUNI_CONID);
            View buy = details.findViewById(R.id.buy_button);
            waitFor(buy::isShown);
            buy.performClick();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> ticketType = (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
            Activity ticket = AppSession.show(ticketType, nextStarted());
            // The rules bring the bond's compliance prompt (dialog 138) as the ticket opens; No sends nothing.
            Dialog[] asked = new Dialog[1];
            waitFor(() -> (asked[0] = OrderTicketTest.shownWith("not in your state of residence (NY)")) != null);
            assertNotNull("no compliance prompt", asked[0]);
            ((AlertDialog) asked[0]).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(muniOrders(session).isEmpty());

            // A muni bond is previewed before it can be transmitted; the limit under the ask rests.
            View muniPreview = ticket.findViewById(R.id.MuniPreviewButton);
            View transmit = ticket.findViewById(R.id.SliderTransmit);
            EditText limit = ticket.findViewById(R.id.lmt_editor);
            waitFor(() -> muniPreview.isShown() && "101.3".equals(limit.getText().toString()));
            limit.requestFocus();
            limit.setText("100.5");
            limit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            assertFalse(transmit.isShown());
            OrderTicketTest.swipe(muniPreview);
            waitFor(transmit::isShown);

            // Dialog 138: No sends nothing; Yes sends the order with its compliance, which the stand-in places.
            OrderTicketTest.swipe(transmit);
            waitFor(() -> (asked[0] = OrderTicketTest.shownWith("not in your state of residence (NY)")) != null);
            assertNotNull("no compliance prompt", asked[0]);
            Screens.save(ticket, "ticket-muni-compliance");
            ((AlertDialog) asked[0]).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(muniOrders(session).isEmpty());
            waitFor(transmit::isShown);
            OrderTicketTest.swipe(transmit);
            waitFor(() -> (asked[0] = OrderTicketTest.shownWith("not in your state of residence (NY)")) != null);
            assertNotNull("no compliance prompt", asked[0]);
            ((AlertDialog) asked[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !muniOrders(session).isEmpty());
            // Without the post-trade screen the ticket stays and offers alerts of the order's fills.
            waitFor(() -> OrderTicketTest.shownWith(ticket.getString(R.string.FIRST_TRADE_ALERTS_QUESTION)) != null);
            assertFalse(ticket.isFinishing());
            assertTrue(muniOrders(session).get(0).working());
        }
    }

    /**
     * The working order of an event contract opens in the ticket with the event trader's button
     * in place of the order's sliders; the button opens the order on the event trader's page.
     */
    @Test
    public void anEventContractsOrderOpensInTheEventTrader() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            StubWorld.Order order = world.place(new StubWorld.Order(world.nextId(), "DU1234567", stubs.MarketDataService.EVENT_CONID, 'B', 10, "LMT", 0.30, "GTC"));
            Activity ticket = openOrder(session, "FF");
            View eventTrader = ticket.findViewById(R.id.EventTraderButtons);
            waitFor(eventTrader::isShown);
            Screens.save(ticket, "ticket-event-order");
            assertFalse(ticket.findViewById(R.id.OrderButtons).isShown());
            ticket.findViewById(R.id.EventTraderOpen).performClick();
            Intent[] page = new Intent[1];
            waitFor(() -> (page[0] = nextStarted()) != null);
            String url = String.valueOf(page[0].getData());
            assertTrue(url, url.contains("action=" + ssoserver.SsoAction.eventTrader().action()) && url.contains("order=" + order.m_id));
        }
    }

    /**
     * A crypto's ticket asks the stand-in for the clarification of its order (side, type and time
     * in force) and shows the answer above the order's rows.
     */
    @Test
    public void aCryptoTicketShowsTheServersClarificationOfItsOrder() throws Exception {
        try (AppSession session = new AppSession()) {
            Activity ticket = OrderTicketTest.openTicket(stubs.MarketDataService.CRYPTO_CONID, "65000.00");
            android.widget.TextView clarification = ticket.findViewById(R.id.order_contract_clarification);
            waitFor(() -> clarification.isShown() && clarification.getText().toString().startsWith("Buying"));
            Screens.save(ticket, "ticket-clarification");
            assertEquals("Buying BTC: this LMT DAY order is carried out by PAXOS, which holds the coins; it is not routed to an exchange.",
                    clarification.getText().toString());
            assertTrue(texts(ticket.findViewById(R.id.oe_scroll)).containsAll(java.util.Arrays.asList("LMT", "Day")));
        }
    }

    /** Opens the Orders page and, from its list, the ticket of the order of the symbol. */
    private static Activity openOrder(AppSession session, String symbol) {
        AppSession.openLink(session.m_main, "tws://ods");
        Activity orders = AppSession.show(OrdersTradesActivity.class, nextStarted());
        ListView list = orders.findViewById(R.id.live_orders_list);
        waitFor(() -> texts(list).toString().contains(symbol));
        int row = 0;
        while (!texts(list.getChildAt(row)).toString().contains(symbol)) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ticketType = (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
        return AppSession.show(ticketType, nextStarted());
    }

    /** The world's orders of the muni bond. */
    private static java.util.List<StubWorld.Order> muniOrders(AppSession session) {
        java.util.List<StubWorld.Order> out = new java.util.ArrayList<>();
        for (StubWorld.Order order : session.m_server.world().orders().values()) {
            if (order.m_conid == TicketExtrasService.MUNI_CONID) {
                out.add(order);
            }
        }
        return out;
    }
}
