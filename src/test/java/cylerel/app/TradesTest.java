package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import control.Control;

import cylerel.activity.alerts.AlertEditActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import cylerel.activity.navmenu.accountmenu.AccountMenuSubActivity;
import cylerel.activity.orders.ExitStrategyActivity;
import cylerel.activity.orders.OrderEditActivity;
import cylerel.activity.selectcontract.QueryContractActivity;
import cylerel.activity.trades.TradeDetailsActivity;
import cylerel.activity.trades.TradeTableRow;
import cylerel.activity.trades.dateselect.DateSelectBottomSheetDialogFragment;
import cylerel.activity.trades.symbolsearch.SymbolSearchActivity;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.FyiAlertsService;
import stubs.MarketDataService;
import stubs.StubWorld;

import ws.WebSocketConnection;

/**
 * Trades of demo1 against the stand-ins: the trade details of an execution, as the trades list
 * opens them, show the stand-in's fields for it; a liquidation trade is explained by the CQE
 * service for a user with CQE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradesTest {

    /** A trade details screen left over from another test would hand its subscription on. */
    @Before
    public void noTradeDetailsShown() {
        SubscriptionMgr.removeSubscription(SubscriptionMgr.TRADE_DETAILS);
    }

    /** Closes the screen (back), so that it hears no later test's world. */
    private static void leave(Activity screen) {
        screen.finish();
        AppSession.leave(screen);
    }

    /** demo1's buy of AAPL, which the world starts with. */
    private static StubWorld.Execution aaplBuy(AppSession session) {
        return session.m_server.world().executions().stream()
                .filter(e -> e.m_conid == 265598 && e.m_side == 'B').findFirst().get();
    }

    /** The intent the trades list (BaseTradesFragment.openTradeDetails) starts for the execution. */
    private static Intent tradeDetailsIntent(AppSession session, String execId) {
        Intent intent = new Intent(session.m_main, TradeDetailsActivity.class);
        intent.putExtra("cylerel.trade.execId", execId);
        intent.putExtra("cylerel.trade.info", "AAPL");
        intent.putExtra("cylerel.trade.symbol", "AAPL");
        intent.putExtra("cylerel.activity.secType", "STK");
        return intent;
    }

    /** The trade's rows as shown: name to value. */
    private static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TradeTableRow) {
                rows.put(((TradeTableRow) row).name(), ((TradeTableRow) row).value().toString().replaceAll("[\u202A-\u202E]", ""));
            }
        }
        return rows;
    }

    /** Taps the action button with the title. */
    private static void clickAction(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickAction(((ViewGroup) view).getChildAt(i), title);
            }
        }
    }

    /** Orders & Trades on its Trades page, as the tws://tds link opens it from the main screen. */
    private static OrdersTradesActivity openTradesPage(AppSession session) {
        AppSession.openLink(session.m_main, "tws://tds");
        return AppSession.show(OrdersTradesActivity.class, AppSession.nextStarted());
    }

    /** The list's row (a direct child) that shows the text, or null. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppSession.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The trade rows' symbols of the list, in order. */
    private static List<String> symbols(RecyclerView list) {
        return AppSession.texts(list).stream().filter(t -> t.contains("@")).toList();
    }

    /** The page's date pill opens the range sheet; the range with the title is picked there. */
    private static void pickRange(OrdersTradesActivity page, String title) {
        page.findViewById(R.id.date_range_picker_pill).performClick();
        DateSelectBottomSheetDialogFragment[] sheet = new DateSelectBottomSheetDialogFragment[1];
        waitFor(() -> (sheet[0] = sheet(page.getSupportFragmentManager())) != null && sheet[0].getView() != null
                && rowWith((RecyclerView) sheet[0].getView(), title) != null);
        rowWith((RecyclerView) sheet[0].requireView(), title).performClick();
    }

    private static DateSelectBottomSheetDialogFragment sheet(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DateSelectBottomSheetDialogFragment) {
                return (DateSelectBottomSheetDialogFragment) fragment;
            }
            DateSelectBottomSheetDialogFragment child = sheet(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Today's fill, from the Trades page's list (tws://tds): a tap opens its trade details. */
    @Test
    public void tradesPageListsTodaysFillAndATapOpensItsDetails() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            StubWorld.Order order = world.place(new StubWorld.Order(world.nextId(), "DU1234567", 272093, 'B', 7, "MKT", null, "DAY"));
            OrdersTradesActivity page = openTradesPage(session);
            RecyclerView list = page.findViewById(R.id.trades_list);
            // the list shows the size as the service gives it, a double
            waitFor(() -> rowWith(list, "Bought 7.0") != null);
            Screens.save(page, "trades");
            assertEquals(List.of("MSFT@NASDAQ"), symbols(list));

            rowWith(list, "Bought 7.0").performClick();
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, AppSession.nextStarted());
            ListView rows = details.findViewById(R.id.trade_list);
            waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount());
            Map<String, String> shown = rows(rows);
            assertEquals("Bought", shown.get("Action"));
            assertEquals("7.0", shown.get("Size"));
            assertEquals("NASDAQ", shown.get("Exchange"));
            assertEquals(order.m_account, shown.get("Account"));
            assertTrue(shown.toString(), shown.get("Price").contains(String.format("%.2f", order.m_avgPrice)));
            leave(details);
            leave(page);
        }
    }

    /** Today has no trades: the empty state; the date sheet's ranges then show the stand-in's trades of each. */
    @Test
    public void dateRangePickedOnTheTradesPageShowsItsTrades() throws Exception {
        try (AppSession session = new AppSession()) {
            OrdersTradesActivity page = openTradesPage(session);
            TextView empty = page.findViewById(R.id.empty_text);
            String none = page.getString(R.string.NO_TRADES_TO_SHOW_FOR_SELECTED_DATE_RANGE);
            waitFor(() -> empty.isShown() && none.contentEquals(empty.getText()));
            assertTrue(empty.isShown());

            RecyclerView list = page.findViewById(R.id.trades_list);
            pickRange(page, "Last 7 days");
            waitFor(() -> list.isShown() && symbols(list).equals(List.of("AAPL@NASDAQ")));
            assertEquals(List.of("AAPL@NASDAQ"), symbols(list));
            assertEquals("Last 7 days", ((TextView) page.findViewById(R.id.date_range_picker_textview)).getText().toString());
            // the range's total P&L: the AAPL buy closed the short at a gain of 63.00
            TextView pnl = page.findViewById(R.id.pnl);
            waitFor(() -> pnl.getText().toString().contains("63.00"));
            assertTrue(pnl.getText().toString(), pnl.getText().toString().contains("63.00"));

            pickRange(page, "Last 30 days");
            waitFor(() -> symbols(list).size() == 2);
            assertEquals(List.of("AAPL@NASDAQ", "TSLA@NASDAQ"), symbols(list));
            // and the TSLA buy's commission
            waitFor(() -> pnl.getText().toString().contains("62.00"));
            assertTrue(pnl.getText().toString(), pnl.getText().toString().contains("62.00"));
            leave(page);
        }
    }

    /**
     * A socket dropped while it opens (a session that ends at once) opens or speaks only after the
     * drop: it no longer speaks for the connection, so the next request still gets its trades.
     */
    @Test
    public void aSocketDroppedWhileOpeningLeavesTheNextRequestServed() throws Exception {
        try (AppSession session = new AppSession()) {
            WebSocketConnection connection = Control.instance().getWsConnection();
            connection.startConnecting();
            connection.dropConnection();
            // the dropped socket's handshake ends meanwhile
            Thread.sleep(500);
            assertEquals(WebSocketConnection.State.DISCONNECTED, connection.state());
            OrdersTradesActivity page = openTradesPage(session);
            pickRange(page, "Last 7 days");
            RecyclerView list = page.findViewById(R.id.trades_list);
            waitFor(() -> symbols(list).equals(List.of("AAPL@NASDAQ")));
            assertEquals(List.of("AAPL@NASDAQ"), symbols(list));
            leave(page);
        }
    }

    /** The search icon opens the symbol search; the symbol ticked there and Done filter the page by it. */
    private static void filterBySymbol(OrdersTradesActivity page, String symbol) {
        View icon = page.findViewById(R.id.search_icon);
        waitFor(icon::isEnabled);
        icon.performClick();
        Intent request = AppSession.nextStarted();
        SymbolSearchActivity search = AppSession.show(SymbolSearchActivity.class, request);
        RecyclerView symbols = search.findViewById(R.id.symbols_recyclerview);
        waitFor(() -> rowWith(symbols, symbol) != null);
        rowWith(symbols, symbol).findViewById(R.id.check_box).performClick();
        search.findViewById(R.id.done_button).performClick();
        shadowOf(page).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** The symbol search of the Trades page narrows the list to the ticked symbol; its pill removes the filter. */
    @Test
    public void symbolFilterNarrowsTheTradesAndItsPillRemovesIt() throws Exception {
        try (AppSession session = new AppSession()) {
            OrdersTradesActivity page = openTradesPage(session);
            pickRange(page, "Last 30 days");
            RecyclerView list = page.findViewById(R.id.trades_list);
            waitFor(() -> symbols(list).size() == 2);
            filterBySymbol(page, "TSLA");

            waitFor(() -> symbols(list).size() == 1);
            assertEquals(List.of("TSLA@NASDAQ"), symbols(list));
            RecyclerView pills = page.findViewById(R.id.filters_recyclerview);
            waitFor(() -> rowWith(pills, "TSLA") != null);
            // a quick second tap finds the pill already taken off
            View pill = rowWith(pills, "TSLA");
            pill.performClick();
            pill.performClick();
            waitFor(() -> symbols(list).size() == 2);
            assertEquals(List.of("AAPL@NASDAQ", "TSLA@NASDAQ"), symbols(list));
            leave(page);
        }
    }

    /** The visible text view under the view with exactly the text, or null. */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A history that loads for over 8 s says so and offers Cancel, which goes back to the range
     * shown before, or to the failed state when none was shown; Retry loads it.
     */
    @Test
    public void slowHistoryCanBeCancelledAndRetried() throws Exception {
        try (AppSession session = new AppSession()) {
            session.m_server.m_tradesWebSocket.hold();
            OrdersTradesActivity page = openTradesPage(session);
            View decor = page.getWindow().getDecorView();
            waitFor(() -> textView(decor, page.getString(R.string.TRADES_LONG_LASTING_LOADING)) != null);
            assertTrue(page.findViewById(R.id.progress_bar).isShown());
            textView(decor, page.getString(R.string.CANCEL)).performClick();
            View retry = page.findViewById(R.id.retry_button);
            waitFor(retry::isShown);
            assertTrue(page.findViewById(R.id.error).isShown());

            session.m_server.m_tradesWebSocket.release();
            retry.performClick();
            TextView empty = page.findViewById(R.id.empty_text);
            waitFor(empty::isShown);
            assertFalse(retry.isShown());

            // the Cancel of a slow "Last 7 days" goes back to today's trades
            session.m_server.m_tradesWebSocket.hold();
            pickRange(page, "Last 7 days");
            waitFor(() -> textView(decor, page.getString(R.string.TRADES_LONG_LASTING_LOADING)) != null);
            textView(decor, page.getString(R.string.CANCEL)).performClick();
            TextView range = page.findViewById(R.id.date_range_picker_textview);
            waitFor(() -> empty.isShown() && page.getString(R.string.TODAY).contentEquals(range.getText()));
            assertEquals(page.getString(R.string.TODAY), range.getText().toString());
            assertFalse(retry.isShown());

            session.m_server.m_tradesWebSocket.release();
            pickRange(page, "Last 7 days");
            RecyclerView list = page.findViewById(R.id.trades_list);
            waitFor(() -> list.isShown() && symbols(list).equals(List.of("AAPL@NASDAQ")));
            assertEquals(List.of("AAPL@NASDAQ"), symbols(list));
            leave(page);
        }
    }

    /** A range of more than 10000 trades shows the latest 10000, says that there are more (with a link to the statements) and shows no P&L. */
    @Test
    public void aRangeOfMoreThan10000TradesIsCapped() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            long twoDaysBack = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
            for (int i = 0; i < 10000; i++) {
                world.addExecution("DU1234567", 272093, i % 2 == 0 ? 'B' : 'S', 1, 270.00, twoDaysBack + i);
            }
            OrdersTradesActivity page = openTradesPage(session);
            pickRange(page, "Last 7 days");
            TextView more = page.findViewById(R.id.has_more);
            waitFor(more::isShown);
            assertTrue(more.getText().toString(), more.getText().toString().startsWith("More than 10000 trades"));
            assertTrue(page.findViewById(R.id.pnl_unavailable).isShown());
            assertFalse(page.findViewById(R.id.pnl).isShown());
            // the note's link opens the statements
            Spanned note = (Spanned) more.getText();
            note.getSpans(0, note.length(), ClickableSpan.class)[0].onClick(more);
            assertEquals(AccountMenuSubActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
            // the oldest of the range, the AAPL buy 3 days back, is left out
            RecyclerView list = page.findViewById(R.id.trades_list);
            waitFor(() -> !symbols(list).isEmpty());
            assertEquals("MSFT@NASDAQ", symbols(list).get(0));
            leave(page);
        }
    }

    @Test
    public void tradeDetailsShowTheExecution() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            StubWorld.Execution execution = aaplBuy(session);
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class,
                    tradeDetailsIntent(session, execution.m_execId));
            ListView list = details.findViewById(R.id.trade_list);
            waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            Screens.save(details, "trade-details");
            Map<String, String> rows = rows(list);
            assertEquals("Bought", rows.get("Action"));
            assertEquals("50", rows.get("Size"));
            assertTrue(rows.toString(), rows.get("Price").contains("185.20"));
            assertEquals("NASDAQ", rows.get("Exchange"));
            assertEquals(String.valueOf(execution.m_orderId), rows.get("Order id"));
            assertEquals("NASDAQ." + execution.m_execId, rows.get("Exch exec id"));
            assertEquals("AAPL", ((TextView) details.findViewById(R.id.description)).getText().toString());

            // Close position: the order ticket opens to sell the account's whole position.
            double position = world.positions(execution.m_account).get(265598).m_size;
            waitFor(() -> AppSession.texts(list).contains("Close position"));
            clickAction(list, "Close position");
            Intent ticket = AppSession.nextStarted();
            assertEquals('S', ticket.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
            assertEquals(position, ticket.getDoubleExtra("cylerel.act.contractdetails.orderSize", 0), 0.001);
            leave(details);
        }
    }

    @Test
    public void liquidationTradeExplainedByCqe() throws Exception {
        // Without CQE the liquidation is not marked.
        try (AppSession session = new AppSession()) {
            TradeDetailsActivity plain = AppSession.show(TradeDetailsActivity.class, tradeDetailsIntent(session, aaplBuy(session).m_execId).putExtra("cylerel.trade.liquidation", true));
            ListView plainList = plain.findViewById(R.id.trade_list);
            waitFor(() -> plainList.getAdapter().getCount() > plainList.getHeaderViewsCount());
            assertEquals("Bought", rows(plainList).get("Action"));
            leave(plain);
        }
        // A user with CQE sees it marked; a tap on the action asks the stand-in's CQE service.
        try (AppSession session = new AppSession("demo1", "demo123", "cqe")) {
            StubWorld.Execution execution = aaplBuy(session);
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, tradeDetailsIntent(session, execution.m_execId).putExtra("cylerel.trade.liquidation", true));
            ListView list = details.findViewById(R.id.trade_list);
            waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            assertEquals("Bought (LQT)", rows(list).get("Action"));
            int position = list.getHeaderViewsCount();
            list.performItemClick(list.getChildAt(position), position, position);
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> AppSession.texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Buying 50 AAPL")));
            assertTrue(AppSession.texts(dialog.getWindow().getDecorView()).toString(),
                    AppSession.texts(dialog.getWindow().getDecorView()).contains(
                            "Buying 50 AAPL at 185.20 was made in account " + execution.m_account
                                    + " to bring it back within its margin requirement."));
            leave(details);
        }
    }

    /** A trade of a recurring investment plan offers to manage the plan, which opens the plan's page after SSO. */
    @Test
    public void recurringInvestmentTradeOpensItsPlan() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            StubWorld.RecurringPlan plan = world.addRecurringPlan("DU1234567", 265598, "MONTHLY");
            StubWorld.Execution run = world.runRecurringPlan(plan, 2, 250.00, System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, tradeDetailsIntent(session, run.m_execId));
            View manage = details.findViewById(R.id.manage_recurring_investment);
            waitFor(manage::isShown);
            manage.performClick();
            Intent[] page = new Intent[1];
            waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
            assertNotNull(session.m_http.requests().toString(), page[0]);
            assertTrue(String.valueOf(page[0]), String.valueOf(page[0].getData()).contains("recurringInvestmentId=" + plan.m_id));
            leave(details);
        }
    }

    /** Create alert on a trade's details opens the alert editor with a trade condition; saved, the stand-in fires it at the contract's next fill. */
    @Test
    public void createAlertMakesATradeAlertThatFiresAtTheNextFill() throws Exception {
        try (AppSession session = new AppSession()) {
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, tradeDetailsIntent(session, aaplBuy(session).m_execId));
            ListView list = details.findViewById(R.id.trade_list);
            waitFor(() -> AppSession.texts(list).contains("Create alert"));
            clickAction(list, "Create alert");
            AlertEditActivity editor = AppSession.show(AlertEditActivity.class, AppSession.nextStarted());
            assertEquals(List.of("AAPL@NASDAQ STK"), AppSession.texts(editor.findViewById(R.id.alert_conditions)));
            ((EditText) editor.findViewById(R.id.alert_name)).setText("AAPL fills");
            ((EditText) editor.findViewById(R.id.alert_email)).setText("demo1@example.com");
            editor.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            FyiAlertsService alerts = session.m_server.m_fyiAlerts;
            waitFor(() -> "Active".equals(alerts.alertStatus("demo1", "AAPL fills")));
            assertEquals("Active", alerts.alertStatus("demo1", "AAPL fills"));

            // a fill of another contract leaves it; one of AAPL fires it
            StubWorld world = session.m_server.world();
            world.place(new StubWorld.Order(world.nextId(), "DU1234567", 272093, 'B', 1, "MKT", null, "DAY"));
            assertEquals("Active", alerts.alertStatus("demo1", "AAPL fills"));
            world.place(new StubWorld.Order(world.nextId(), "DU1234567", 265598, 'S', 5, "MKT", null, "DAY"));
            assertEquals("Triggered", alerts.alertStatus("demo1", "AAPL fills"));
            assertTrue(alerts.headlines("demo1").contains("Alert AAPL fills triggered"));
            leave(details);
        }
    }

    /** The action button with the title (shown or not), or null. */
    private static View action(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = action(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The details of a fill of a market buy of 7 AAPL placed here, with the action enabled once the order's status is in. */
    private static TradeDetailsActivity detailsOfNewFill(AppSession session, String action) {
        StubWorld world = session.m_server.world();
        StubWorld.Order order = world.place(new StubWorld.Order(world.nextId(), "DU1234567", 265598, 'B', 7, "MKT", null, "DAY"));
        String execId = world.executions().stream().filter(e -> e.m_orderId == order.m_id).findFirst().get().m_execId;
        TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, tradeDetailsIntent(session, execId));
        ListView list = details.findViewById(R.id.trade_list);
        waitFor(() -> action(list, action) != null && action(list, action).isEnabled());
        return details;
    }

    /** The ticket that the intent starts: its quantity shown, and whether its texts name the side. */
    private static void assertTicket(Intent intent, char side, String sideText) throws Exception {
        assertEquals(OrderEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(side, intent.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
        assertEquals(7, intent.getDoubleExtra("cylerel.act.contractdetails.orderSize", 0), 0);
        ContractSelectedParcelable contract = intent.getParcelableExtra("cylerel.contractdetails.data");
        assertEquals(265598, contract.conidExchObj().conid());
        OrderEditActivity ticket = AppSession.show(OrderEditActivity.class, intent);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "7".equals(quantity.getText().toString()));
        Screens.save(ticket, side == 'B' ? "trade-duplicate" : "trade-opposite");
        List<String> texts = AppSession.texts(ticket.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(sideText)));
        assertTrue(texts.toString(), texts.containsAll(List.of("AAPL@NASDAQ", "MKT")));
        leave(ticket);
    }

    /** Duplicate on a trade's details opens the ticket on the trade's order: its contract, side and quantity; Opposite order the same on the other side. */
    @Test
    public void duplicateAndOppositeOpenTheTicketOnTheTradesOrder() throws Exception {
        try (AppSession session = new AppSession()) {
            TradeDetailsActivity details = detailsOfNewFill(session, "Duplicate");
            ListView list = details.findViewById(R.id.trade_list);
            action(list, "Duplicate").performClick();
            Intent duplicate = AppSession.nextStarted();
            assertEquals("mduplicate", duplicate.getStringExtra("cylerel.act.contractdetails.orderOrigin"));
            assertTicket(duplicate, 'B', "Buy");

            waitFor(() -> action(list, "Opposite order").isEnabled());
            action(list, "Opposite order").performClick();
            Intent opposite = AppSession.nextStarted();
            assertEquals("moppside", opposite.getStringExtra("cylerel.act.contractdetails.orderOrigin"));
            assertTicket(opposite, 'S', "Sell");
            leave(details);
        }
    }

    /**
     * Exit strategy on a trade's details opens the exit strategy tool on the trade's side, order and
     * contract; a past trade whose order the server doesn't keep offers neither it nor Duplicate.
     */
    @Test
    public void exitStrategyOpensTheToolOnTheTradesPosition() throws Exception {
        try (AppSession session = new AppSession()) {
            TradeDetailsActivity details = detailsOfNewFill(session, "Exit strategy");
            ListView list = details.findViewById(R.id.trade_list);
            action(list, "Exit strategy").performClick();
            Intent tool = AppSession.nextStarted();
            assertEquals(ExitStrategyActivity.class.getName(), tool.getComponent().getClassName());
            assertEquals('B', tool.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
            long orderId = session.m_server.world().orders().values().stream().filter(o -> o.m_quantity == 7).findFirst().get().m_id;
            assertEquals(Long.valueOf(orderId), tool.getSerializableExtra("cylerel.act.order.orderId"));
            ContractSelectedParcelable contract = tool.getParcelableExtra("cylerel.contractdetails.data");
            assertEquals(265598, contract.conidExchObj().conid());
            leave(details);

            TradeDetailsActivity past = AppSession.show(TradeDetailsActivity.class, tradeDetailsIntent(session, aaplBuy(session).m_execId));
            ListView pastList = past.findViewById(R.id.trade_list);
            waitFor(() -> AppSession.texts(pastList).contains("Create alert"));
            assertEquals(null, action(pastList, "Duplicate"));
            assertEquals(null, action(pastList, "Exit strategy"));
            leave(past);
        }
    }

    /**
     * With the tax optimizer, the Trades page's menu offers Change tax lots: the contract search,
     * whose pick opens the tax optimizer web app on it (target/screens/tax-optimizer.png).
     */
    @Test
    public void tradesPageMenuChangesTaxLotsOfAPickedContract() throws Exception {
        try (AppSession session = new AppSession("demo1", "demo123", "web_tax_optimizer")) {
            OrdersTradesActivity page = openTradesPage(session);
            View configure = page.findViewById(R.id.configure);
            waitFor(configure::isShown);
            assertTrue(configure.isShown());
            configure.performClick();
            View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            waitFor(() -> textView(menu, "Change tax lots") != null);
            textView(menu, "Change tax lots").performClick();
            QueryContractActivity search = AppSession.show(QueryContractActivity.class, AppSession.nextStarted());
            ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("AAPL");
            RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
            waitFor(() -> results.getChildCount() > 0 && AppSession.texts(results).toString().contains("AAPL"));
            results.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent optimizer = AppSession.nextStarted();
            assertEquals(TaxOptimizerWebAppActivity.class.getName(), optimizer.getComponent().getClassName());
            RestWebAppDataHolder data = optimizer.getParcelableExtra("cylerel.activity.webapp.url.data");
            assertEquals(Integer.valueOf(265598), data.conid());
            assertTrue(search.isFinishing());
            TaxOptimizerWebAppActivity optimizerPage = AppSession.show(TaxOptimizerWebAppActivity.class, optimizer);
            String url = WebAppsTest.loadedUrl(optimizerPage.getWindow().getDecorView());
            assertTrue(url, url.startsWith(session.m_http.baseUrl() + "/webapp/taxopt?conid=265598"));
            String got = WebAppsTest.fetch(url);
            assertTrue(got, got.contains("<p>AAPL "));
            Screens.save(optimizerPage, "tax-optimizer");
            leave(optimizerPage);
            leave(page);
        }
    }

    /** A market buy of the contract placed in the world, whose fill is tapped on the Trades page (returned): its details start. */
    private static OrdersTradesActivity tapNewFill(AppSession session, int conid, int quantity) {
        StubWorld world = session.m_server.world();
        world.place(new StubWorld.Order(world.nextId(), "DU1234567", conid, 'B', quantity, "MKT", null, "DAY"));
        OrdersTradesActivity page = openTradesPage(session);
        RecyclerView list = page.findViewById(R.id.trades_list);
        String row = "Bought " + quantity + ".0";
        waitFor(() -> rowWith(list, row) != null);
        rowWith(list, row).performClick();
        return page;
    }

    /** The price panel of a trade opened from the history opens the contract's details and closes the trade's. */
    @Test
    public void pricePanelOfATradeOpensItsContractDetails() throws Exception {
        try (AppSession session = new AppSession()) {
            OrdersTradesActivity page = tapNewFill(session, 272093, 7);
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, AppSession.nextStarted());
            View panel = details.findViewById(R.id.pricePanel);
            waitFor(() -> AppSession.texts(panel).contains("410.00"));
            assertFalse(details.findViewById(R.id.bond_report).isShown());
            panel.performClick();
            Intent contract = AppSession.nextStarted();
            assertNotNull(contract);
            assertTrue(String.valueOf(contract.getExtras()), String.valueOf(contract.getExtras()).contains("272093"));
            assertTrue(details.isFinishing());
            leave(page);
        }
    }

    /** A bond's trade shows the link of the bond's report that the market data names; a tap opens the report. */
    @Test
    public void bondTradeOpensTheBondsReport() throws Exception {
        try (AppSession session = new AppSession()) {
            OrdersTradesActivity page = tapNewFill(session, MarketDataService.BOND_CONID, 10);
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, AppSession.nextStarted());
            View report = details.findViewById(R.id.bond_report);
            waitFor(report::isShown);
            String url = OrderTicketExtrasTest.bondReportOfThisSession(session);
            Screens.save(details, "bond-trade");
            report.performClick();
            Intent browser = AppSession.nextStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, String.valueOf(browser.getData()));
            leave(details);
            leave(page);
        }
    }

    /** Today without trades offers the activity statements; a symbol filter that matches nothing in a range offers Clear filters, which shows the range's trades. */
    @Test
    public void emptyStatesOfferStatementsAndClearFilters() throws Exception {
        try (AppSession session = new AppSession()) {
            OrdersTradesActivity page = openTradesPage(session);
            View statements = page.findViewById(R.id.activity_statements_button);
            waitFor(statements::isShown);
            statements.performClick();
            Intent subScreen = AppSession.nextStarted();
            assertEquals(AccountMenuSubActivity.class.getName(), subScreen.getComponent().getClassName());

            pickRange(page, "Last 30 days");
            RecyclerView list = page.findViewById(R.id.trades_list);
            waitFor(() -> symbols(list).size() == 2);
            filterBySymbol(page, "TSLA");
            waitFor(() -> symbols(list).equals(List.of("TSLA@NASDAQ")));

            // the last 7 days have no TSLA trade
            pickRange(page, "Last 7 days");
            View clear = page.findViewById(R.id.clear_filters_btn);
            waitFor(clear::isShown);
            assertFalse(list.isShown());
            clear.performClick();
            waitFor(() -> list.isShown() && symbols(list).equals(List.of("AAPL@NASDAQ")));
            assertEquals(List.of("AAPL@NASDAQ"), symbols(list));
            leave(page);
        }
    }
}
