package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import amc.datamodel.orders.LiveOrdersLogic;
import amc.datamodel.trades.TradesDataModel;
import amc.datamodel.trades.TradesFilter;
import amc.persistent.QuotePersistentItem;
import amc.table.BaseTableRow;

import contract.ConidEx;

import control.Control;

import cylerel.activity.columnchooser.WebAppColumnsChooserActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.orders.PostTradeExperienceActivity;

import cylerel.activity.trades.dateselect.DateSelectBottomSheetDialogFragment;
import cylerel.activity.trades.dateselect.DateSelectBottomSheetDialogFragment.PreCreatedDateRange;
import cylerel.activity.trades.symbolsearch.SymbolSearchActivity;
import cylerel.activity.trades.unlimited.UnlimitedTradesHeaderPnlColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesPnlColumn;
import cylerel.activity.trades.unlimited.UnlimitedTradesRow;
import cylerel.activity.trades.unlimited.UnlimitedTradesTradeColumn;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

import trades.Trade;

import ws.services.AggTradeDataService;
import ws.services.ServiceFactory;

/**
 * Live orders and trades of demo1 against the stand-ins: the live orders model lists the working
 * orders, narrows them by symbol and follows cancels; the trades model lists the executions of
 * the days asked for and hears of new fills; the trade history comes over the WebSocket for each
 * date range; the date range sheet and the symbol search pick what the history shows. The Orders
 * page shows the columns chosen in its menu, and warns before cancelling an order of an OCA group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveOrdersTradesTest {

    /**
     * Copies the row list before walking it, so rows that arrive or leave while the loop runs do
     * not disturb it. Every row is cast to LiveOrderRow, so another row type in the model would
     * throw ClassCastException. The result keeps the model's row order, which lets callers turn a
     * symbol's index back into a row.
     */
    private static List<String> symbols(ContractLiveOrdersTableModel model) {
        List<String> out = new ArrayList<>();
        for (BaseTableRow row : new ArrayList<>(model.rows())) {
            out.add(((LiveOrderRow) row).record().symbol());
        }
        return out;
    }

    @Test
    public void liveOrdersFilterAndCancel() throws Exception {
        try (AppSession session = new AppSession()) {
            // Rows are filled in after subscribeData returns, so the test waits for the two
            // working orders instead of reading them at once.
            ContractLiveOrdersTableModel model = new ContractLiveOrdersTableModel(null, new ArrayList<>());
            model.subscribeData();
            waitFor(() -> model.rows().size() == 2);
            // The symbols are sorted before comparing because the order in which the two rows
            // arrive is not fixed.
            assertEquals(List.of("AAPL", "MSFT"), symbols(model).stream().sorted().toList());

            // The filter is set on the model's helper, and the test subscribes again after each
            // filter change so the table is rebuilt under the new filter.
            LiveOrdersLogic logic = model.helper();
            logic.symbolFilter("MSFT");
            logic.subscribeData();
            waitFor(() -> symbols(model).equals(List.of("MSFT")));
            assertEquals(List.of("MSFT"), symbols(model));

            // A null filter clears the narrowing, so both orders come back before one is
            // cancelled.
            logic.symbolFilter(null);
            logic.subscribeData();
            waitFor(() -> model.rows().size() == 2);
            // The AAPL row is found by its symbol's index, since symbols walks the rows in the
            // same order as model.rows().
            long aapl = ((LiveOrderRow) model.rows().get(symbols(model).indexOf("AAPL"))).orderId();
            List<String> replies = new ArrayList<>();
            // Each reply is stored as text, with failures prefixed by "fail ", so the assertion
            // below can tell a failure from a cancel message by content alone.
            ICancelOrderProcessor processor = new ICancelOrderProcessor() {
                @Override
                public void onOrderCancelled(CancelOrderMessage msg) {
                    replies.add(String.valueOf(msg.text()));
                }

                @Override
                public void fail(String errorMessage) {
                    replies.add("fail " + errorMessage);
                }
            };
            // Cancelling by the AAPL order id should remove that row from the model and mark the
            // stub world's order Cancelled. Both are checked, so one cannot pass without the
            // other.
            Control.instance().requestCancelOrder(CancelOrderMessage.createRequest(null, aapl, null, 1700000000000L), processor);
            waitFor(() -> symbols(model).equals(List.of("MSFT")));
            assertEquals(List.of("MSFT"), symbols(model));
            assertEquals("Cancelled", session.m_server.world().orders().get(aapl).m_status);

            // The second request carries order id -1 and no other data. The test expects it to
            // cancel every order still working, which here is only MSFT, and to reply with a count
            // of those cancelled.
            Control.instance().requestCancelOrder(CancelOrderMessage.createRequest(null, -1L, null, null), processor);
            // The empty table and the second reply arrive separately, so the wait covers both;
            // replies.get(1) is the reply to this second request.
            waitFor(() -> model.rows().isEmpty() && replies.size() == 2);
            assertTrue(model.rows().isEmpty());
            assertEquals("1 of 1 orders cancelled.", replies.get(1));
        }
    }

    @Test
    public void tradesOfTheDaysAskedAndNewFills() throws Exception {
        try (AppSession session = new AppSession()) {
            // runInEventThread runs each update inline on the calling thread, so model updates
            // land without an Android event loop. flags is fixed to symbol and contract
            // description, and showMsg discards any message.
            TradesDataModel model = new TradesDataModel() {
                @Override
                public FlagsHolder flags() {
                    return new FlagsHolder(MktDataField.SYMBOL, MktDataField.CONTRACT_DESCRIPTION_1);
                }

                @Override
                public void runInEventThread(Runnable run) {
                    run.run();
                }

                @Override
                public void showMsg(String msg) {
                }
            };
            // Asks for the last seven days with no further narrowing and no ordering.
            // responseReceived turns true once the first answer has been handled.
            model.subscribeData(new TradesFilter(TradesFilter.LAST_7_DAYS, null, null, TradesFilter.NO_ORDER));
            waitFor(model::responseReceived);
            assertEquals(1, model.tradesList().size());
            Trade trade = (Trade) model.tradesList().get(0);
            assertEquals("AAPL", trade.symbol());
            assertEquals(Character.valueOf('B'), trade.side());

            StubWorld world = session.m_server.world();
            // A market buy of 5 is placed in the stub world. The test expects it to fill and reach
            // the subscribed model as a second trade for MSFT, appended at index 1.
            world.place(new StubWorld.Order(world.nextId(), "DU1234567", 272093, 'B', 5, "MKT", null, "DAY"));
            waitFor(() -> model.tradesList().size() == 2);
            assertEquals("MSFT", ((Trade) model.tradesList().get(1)).symbol());
            // Unsubscribes before the session closes, so no further fills are delivered to this
            // model.
            model.unsubscribeData();
        }
    }

    @Test
    public void tradeHistoryOverTheWebSocketByDateRange() throws Exception {
        try (AppSession session = new AppSession()) {
            AggTradeDataService service = (AggTradeDataService) ServiceFactory.getOrCreateService("agg-trade-data");
            // Written by the listener's callbacks and read by the polling test, so a concurrent
            // map is used. Each request id maps to a copy of its trades. An error maps its id to
            // an empty list, so a failed request still counts toward the three answers awaited.
            Map<String, List<AggTradeDataService.AggTradeData>> results = new ConcurrentHashMap<>();
            AggTradeDataService.IAggTradeDataListener listener = new AggTradeDataService.IAggTradeDataListener() {
                @Override
                public void onTrades(String requestId, Date startDate, Date endDate, List data, boolean hasMore,
                                     boolean endOfSnapshot, String pnlBaseCurrency) {
                    results.put(requestId, new ArrayList<>(data));
                }

                @Override
                public void onError(String requestId, Date startDate, Date endDate, String errorMessage) {
                    results.put(requestId, new ArrayList<>());
                }
            };
            List<AggTradeDataService.AggTradeDataFields> fields = AggTradeDataService.AggTradeDataFields.allFields();
            androidx.core.util.Pair<Date, Date> week = PreCreatedDateRange.LAST_7_DAYS.getDates();
            androidx.core.util.Pair<Date, Date> quarter = PreCreatedDateRange.LAST_90_DAYS.getDates();
            // Three requests share one listener and are told apart by the id each call returns.
            // They cover the last 7 days, the last 90 days, and the span between getDate(-300) and
            // getDate(-200), which is expected to hold no trades.
            String weekId = service.requestTradesForDateRange(week.first, week.second, fields, listener);
            String quarterId = service.requestTradesForDateRange(quarter.first, quarter.second, fields, listener);
            String emptyId = service.requestTradesForDateRange(DateSelectBottomSheetDialogFragment.getDate(-300),
                    DateSelectBottomSheetDialogFragment.getDate(-200), fields, listener);
            // Each request id is a key, so three entries means every request has answered.
            waitFor(() -> results.size() == 3);

            assertEquals(1, results.get(weekId).size());
            AggTradeDataService.AggTradeData aapl = results.get(weekId).get(0);
            assertEquals("AAPL", aapl.symbol());
            // closes the short of 20 sold at 188.40 at 185.20, less the commission of 1.00
            assertEquals(63.0, aapl.realizedPnl(), 1e-6);
            // The cells are inflated without a parent and fed the same trade row through the
            // column view holders, as a list would do, so the texts checked below are those a user
            // would see.
            View tradeCell = LayoutInflater.from(session.m_main).inflate(cylerel.app.R.layout.unlimited_trades_trade_column, null);
            View pnlCell = LayoutInflater.from(session.m_main).inflate(cylerel.app.R.layout.unlimited_trades_pnl_column, null);
            UnlimitedTradesRow.UnlimitedTradesTradeRow row = new UnlimitedTradesRow.UnlimitedTradesTradeRow(aapl);
            new UnlimitedTradesTradeColumn("t", 0).createViewHolder(tradeCell).update(row);
            new UnlimitedTradesPnlColumn("p", 2).createViewHolder(pnlCell).update(row);
            // texts lists the view texts in tree order, so index 0 is the first text view of the
            // trade cell.
            assertEquals("AAPL@NASDAQ", AppSession.texts(tradeCell).get(0));
            assertEquals("Bought 50.0", AppSession.texts(tradeCell).get(1));
            // Worked value: 20 × (188.40 − 185.20) = 64.00, less the 1.00 commission, gives 63.00,
            // shown with two decimals.
            assertTrue(AppSession.texts(pnlCell).get(1).contains("63.00"));
            View headerCell = LayoutInflater.from(session.m_main).inflate(cylerel.app.R.layout.unlimited_trades_header_pnl_column, null);
            // The header row's pnl is set by hand to the trade's realized pnl, so the header
            // column renders the same 63.00.
            UnlimitedTradesRow.UnlimitedTradesDateHeaderRow header = new UnlimitedTradesRow.UnlimitedTradesDateHeaderRow(new Date(), "USD");
            header.setM_pnl(aapl.realizedPnl());
            new UnlimitedTradesHeaderPnlColumn("h", 1).createViewHolder(headerCell).update(header);
            assertTrue(AppSession.texts(headerCell).get(0).contains("63.00"));
            // The 90-day window holds three trades where the 7-day window held one.
            assertEquals(3, results.get(quarterId).size());
            assertTrue(results.get(emptyId).isEmpty());
        }
    }

    @Test
    public void dateRangeSheetPicksARange() throws Exception {
        try (AppSession session = new AppSession()) {
            List<PreCreatedDateRange> picked = new ArrayList<>();
            // Opens the sheet with TODAY selected. The callback records the range picked and
            // returns Unit because the Kotlin listener type requires a return value.
            DateSelectBottomSheetDialogFragment.showDialog(session.m_main.getSupportFragmentManager(),
                    PreCreatedDateRange.TODAY, PreCreatedDateRange.TODAY.getDates(), (range, dates) -> {
                        picked.add(range);
                        return kotlin.Unit.INSTANCE;
                    });
            // requireView throws until the fragment's view exists, so the test first waits for a
            // sheet whose view is created.
            waitFor(() -> session.m_main.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof DateSelectBottomSheetDialogFragment && f.getView() != null));
            RecyclerView list = null;
            // The sheet's root view is the RecyclerView itself. If more than one sheet is present,
            // the last one found is used.
            for (androidx.fragment.app.Fragment f : session.m_main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DateSelectBottomSheetDialogFragment) {
                    list = (RecyclerView) f.requireView();
                }
            }
            assertNotNull(list);
            // Copied into a local that is never reassigned, because list is reassigned above and a
            // lambda may only capture effectively final locals.
            RecyclerView shown = list;
            waitFor(() -> shown.getChildCount() > 1);
            assertTrue(AppSession.texts(shown).contains("Last 7 days"));
            // The child at position 1 is expected to be the "Last 7 days" entry, which the
            // assertion on picked confirms.
            shown.getChildAt(1).performClick();
            waitFor(() -> !picked.isEmpty());
            assertEquals(List.of(PreCreatedDateRange.LAST_7_DAYS), picked);
        }
    }

    @Test
    public void symbolSearchNarrowsAndReturnsTheTickedSymbols() throws Exception {
        // No session is opened here. The activity gets its symbols and current selection as JSON
        // array strings in the intent extras.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SymbolSearchActivity.class);
        intent.putExtra(SymbolSearchActivity.SYMBOLS, "[\"AAPL\",\"MSFT\",\"TSLA\"]");
        intent.putExtra(SymbolSearchActivity.SELECTED_SYMBOLS, "[]");
        intent.putExtra(SymbolSearchActivity.DATES, "Last 7 days");
        intent.putExtra(SymbolSearchActivity.CAPPED, false);
        SymbolSearchActivity activity = Robolectric.buildActivity(SymbolSearchActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(cylerel.app.R.id.symbols_recyclerview);
        waitFor(() -> list.getChildCount() == 3);
        ((EditText) activity.findViewById(cylerel.app.R.id.search_edittext)).setText("SL");
        waitFor(() -> list.getChildCount() == 1);
        Screens.save(activity, "symbol-search");
        // Empty texts from views in the row that show no text are dropped, leaving only the
        // symbol.
        assertEquals(List.of("TSLA"), AppSession.texts(list).stream().filter(t -> !t.isEmpty()).toList());
        // Ticks the single remaining row, then Done sets the activity's result, whose SYMBOLS
        // extra carries the ticked symbols as a JSON array.
        list.getChildAt(0).findViewById(cylerel.app.R.id.check_box).performClick();
        activity.findViewById(cylerel.app.R.id.done_button).performClick();
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals("TSLA", new JSONArray(result.getStringExtra(SymbolSearchActivity.SYMBOLS)).getString(0));
    }

    /** The post-trade screen of an AAPL order, with the arguments the ticket gives it after a submit. */
    private static PostTradeExperienceActivity showPostTrade(AppSession session, long orderId, String ocaGroup) {
        // the first-trade alerts question (dialog 25) was answered before
        cylerel.shared.msg.Suppressible.setDialogHidden(25);
        // The contract item for conid 265598 on NASDAQ is typed as a stock and passed as a
        // parcelable. ocaGroup may be null for an order outside any group.
        QuotePersistentItem item = new QuotePersistentItem(new ConidEx(265598, "NASDAQ"));
        item.secType("STK");
        Bundle args = new Bundle();
        args.putString("cylerel.activity.conidExchange", "265598@NASDAQ");
        args.putLong("cylerel.act.order.orderId", orderId);
        args.putParcelable("cylerel.contractdetails.data", new ContractSelectedParcelable(item));
        args.putString("cylerel.act.order.oca_group_id", ocaGroup);
        args.putString("cylerel.act.order.account", "DU1234567");
        return AppSession.show(PostTradeExperienceActivity.class, PostTradeExperienceActivity.createIntent(session.m_main, args));
    }

    @Test
    public void postTradeScreenShowsTheOrderStatus() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            // A day limit buy of 10 at 170.00. The screen is expected to report it as working,
            // with its summary line and the "0/10" text.
            StubWorld.Order order = world.place(new StubWorld.Order(world.nextId(), "DU1234567", 265598, 'B', 10, "LMT", 170.0, "DAY"));
            PostTradeExperienceActivity screen = showPostTrade(session, order.m_id, null);
            View root = screen.getWindow().getDecorView();
            waitFor(() -> AppSession.texts(root).contains("Your order is working."));
            Screens.save(screen, "post-trade");
            List<String> texts = AppSession.texts(root);
            assertTrue(texts.toString(), texts.contains("Your order is working."));
            assertTrue(texts.contains("BUY 10 AAPL LMT 170.00 DAY"));
            assertTrue(texts.contains("0/10"));

            // cancel from the post-trade screen, confirmed, reaches the stand-in
            screen.findViewById(cylerel.app.R.id.order_action_cancel).performClick();
            // Cancel asks for confirmation first; clicking the dialog's positive button is what
            // sends the cancel.
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The stub world's status and the screen's message change at different times, so the
            // wait covers both before asserting.
            waitFor(() -> "Cancelled".equals(order.m_status) && AppSession.texts(root).contains("Your order was cancelled."));
            assertEquals("Cancelled", order.m_status);
            assertTrue(AppSession.texts(root).toString(), AppSession.texts(root).contains("Your order was cancelled."));
            // Leaves the screen before the session is closed.
            AppSession.leave(screen);
        }
    }

    @Test
    public void postTradeOcaGroupListsItsOrdersAndAFillCancelsTheOther() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            // Buy limit 170.00 and sell limit 210.00, both in group oco-7. The screen opens on the
            // buy.
            StubWorld.Order[] pair = placeOcaPair(world, 265598, 170.0, 210.0, "oco-7");
            StubWorld.Order buy = pair[0];
            StubWorld.Order sell = pair[1];
            PostTradeExperienceActivity screen = showPostTrade(session, buy.m_id, "oco-7");
            View root = screen.getWindow().getDecorView();
            // The screen lists the other member of the group, the sell, beside the buy.
            waitFor(() -> AppSession.texts(root).stream().anyMatch(t -> t.contains("Sell 10 AAPL NASDAQ LMT 210.00")));
            Screens.save(screen, "post-trade-oca");
            List<String> texts = AppSession.texts(root);
            assertTrue(texts.toString(), texts.contains("Your OCA order has been received."));
            assertTrue(texts.stream().anyMatch(t -> t.contains("Buy 10 AAPL NASDAQ LMT 170.00")));

            // 169.00 is below the buy limit of 170.00, so the buy fills. The sell at 210.00 is not
            // reached by that price, and the test expects the group to cancel it.
            world.setPrice(265598, 169.0);
            waitFor(() -> "Cancelled".equals(sell.m_status));
            assertEquals("Filled", buy.m_status);
            assertEquals("Cancelled", sell.m_status);
            AppSession.leave(screen);
        }
    }

    /**
     * The Orders page's Manage columns opens the column chooser; the chosen Close and Change %
     * join each order's row, with the values the stand-in sends for the orders' contracts.
     */
    @Test
    public void ordersPageShowsTheColumnsChosenInItsMenu() throws Exception {
        try (AppSession session = new AppSession()) {
            // The link starts the orders page. nextStarted returns the intent it launched, and
            // show brings that activity up.
            AppSession.openLink(session.m_main, "tws://ods");
            Activity orders = AppSession.show(OrdersTradesActivity.class, AppSession.nextStarted());
            ListView list = orders.findViewById(R.id.live_orders_list);
            waitFor(() -> list.getChildCount() == 2);
            // Before any column is chosen, the AAPL close value is not among the row texts.
            assertFalse(AppSession.texts(list).contains("188.50"));
            // Configure opens a dialog whose "Manage columns" entry starts the chooser.
            orders.findViewById(R.id.configure).performClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Manage columns").performClick();
            // The request intent is kept so the chooser's result can be returned to the orders
            // page that asked for it.
            Intent request = AppSession.nextStarted();
            WebAppColumnsChooserActivity chooser = AppSession.show(WebAppColumnsChooserActivity.class, request);
            ((CheckBox) withText(chooser.findViewById(R.id.columns), "Close")).setChecked(true);
            ((CheckBox) withText(chooser.findViewById(R.id.columns), "Change %")).setChecked(true);
            chooser.findViewById(R.id.save).performClick();
            AppSession.returnResult(orders, request, chooser);
            // Expected close and change for each of the two orders' contracts: 188.50 and +0.80%,
            // then 405.00 and +1.23%.
            waitFor(() -> AppSession.texts(list).containsAll(List.of("188.50", "+0.80%", "405.00", "+1.23%")));
            Screens.save(orders, "orders-chosen-columns");
            assertTrue(AppSession.texts(list).toString(), AppSession.texts(list).containsAll(List.of("188.50", "+0.80%", "405.00", "+1.23%")));
        }
    }

    /**
     * Cancelling one order of an OCA group from the Orders page warns first that the group's
     * attached orders go too; going on cancels the order at the stand-in.
     */
    @Test
    public void ordersPageWarnsBeforeCancellingAnOrderOfAnOcaGroup() throws Exception {
        try (AppSession session = new AppSession()) {
            // Only the sell of the new pair is kept. With the two existing orders, the list shows
            // four rows.
            StubWorld.Order sell = placeOcaPair(session.m_server.world(), 76792991, 230.0, 260.0, "oco-9")[1];
            AppSession.openLink(session.m_main, "tws://ods");
            Activity orders = AppSession.show(OrdersTradesActivity.class, AppSession.nextStarted());
            ListView list = orders.findViewById(R.id.live_orders_list);
            waitFor(() -> list.getChildCount() == 4);
            int sellRow = 0;
            // Row order is not fixed, so the rows are scanned for the one whose texts include both
            // TSLA and Sell.
            while (!AppSession.texts(list.getChildAt(sellRow)).containsAll(List.of("TSLA", "Sell"))) {
                sellRow++;
            }
            // A long click opens the order's action menu, and its first item is clicked as the
            // cancel.
            list.getChildAt(sellRow).performLongClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            menu.performItemClick(null, 0, menu.getItemIdAtPosition(0));
            // The warning dialog is recognised by its tvOk view. The wait also requires it to be
            // showing, since an earlier dialog may still be the latest.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null && ShadowDialog.getLatestDialog().isShowing());
            View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(AppSession.texts(warning).toString(), AppSession.texts(warning).containsAll(List.of("Cancel attached orders?", "Cancel attached orders")));
            warning.findViewById(R.id.tvOk).performClick();
            waitFor(() -> "Cancelled".equals(sell.m_status));
            assertEquals("Cancelled", sell.m_status);
        }
    }

    /**
     * Orders & Trades shows a tab per page that demo1 may see; Trades shows the trades list in
     * place of the orders, and Orders brings the orders back.
     */
    @Test
    public void ordersAndTradesTabsSwitchThePage() throws Exception {
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://ods");
            Activity page = AppSession.show(OrdersTradesActivity.class, AppSession.nextStarted());
            View root = page.getWindow().getDecorView();
            // The list view exists before its rows do, so the wait requires both the view and its
            // two rows.
            waitFor(() -> page.findViewById(R.id.live_orders_list) != null && ((ListView) page.findViewById(R.id.live_orders_list)).getChildCount() == 2);
            assertTrue(AppSession.texts(root).toString(), AppSession.texts(root).containsAll(List.of("Orders", "Trades")));
            // The label's grandparent is taken as the tab strip, and a label's parent as the
            // clickable tab. This depends on the tab layout's nesting.
            View tabs = (View) withText(root, "Trades").getParent().getParent();
            ((View) withText(tabs, "Trades").getParent()).performClick();
            waitFor(() -> page.findViewById(R.id.trades_list) != null);
            Screens.save(page, "orders-trades-tabs");
            assertNotNull(page.findViewById(R.id.trades_list));
            // While Trades is shown, the orders list is not in the view tree at all.
            assertEquals(null, page.findViewById(R.id.live_orders_list));
            ((View) withText(tabs, "Orders").getParent()).performClick();
            waitFor(() -> page.findViewById(R.id.live_orders_list) != null && ((ListView) page.findViewById(R.id.live_orders_list)).getChildCount() == 2);
            assertEquals(2, ((ListView) page.findViewById(R.id.live_orders_list)).getChildCount());
        }
    }

    /** With Orders & Trades on top, the tws://tds link shows its Trades page in place. */
    @Test
    public void tradesLinkOnOrdersAndTradesShowsTheTradesPage() throws Exception {
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://ods");
            Activity page = AppSession.show(OrdersTradesActivity.class, AppSession.nextStarted());
            waitFor(() -> page.findViewById(R.id.live_orders_list) != null);
            // The link is opened from the orders page itself. A null nextStarted then shows that
            // it switched the tab in place instead of starting a new activity.
            AppSession.openLink(page, "tws://tds");
            waitFor(() -> page.findViewById(R.id.trades_list) != null);
            assertNull(AppSession.nextStarted());
            assertNotNull(page.findViewById(R.id.trades_list));
            assertEquals(null, page.findViewById(R.id.live_orders_list));
        }
    }

    /**
     * With the transfers web app (a session feature), the POSITION_TRANSFERS right and an account
     * that may invest recurringly, Orders & Trades shows Transfers and Recurring: each page signs
     * on and loads the stand-in's account management page of its action for demo1.
     */
    @Test
    public void transfersAndRecurringTabsShowTheirSignedOnPages() throws Exception {
        // Unlike the other sessions, this one is not logged in yet, so the features, rights and
        // recurring eligibility are set on the world before login.
        try (AppSession session = AppSession.standIns()) {
            session.m_server.world().allowedFeatures("demo1", "transactions_web_app");
            session.m_server.world().accessRights("demo1", "POSITION_TRANSFERS");
            session.m_server.world().recurringEligible().add("DU1234567");
            AppSession.logIn("demo1", "demo123");
            waitFor(() -> Client.instance().isLoginDone());
            session.m_main = AppSession.show(cylerel.activity.main.RootContainerActivity.class, AppSession.nextStarted());
            // Both tabs depend on the access right and on recurring eligibility being known, so
            // the test waits for both before opening the page.
            waitFor(() -> cylerel.shared.uar.UARDataManager.INSTANCE.checkPermission(cylerel.shared.uar.UserAccessRight.POSITION_TRANSFERS)
                    && cylerel.shared.recurringinvestment.RecurringInvestmentManager.instance().isEligibleForRecurringInvestments());
            AppSession.openLink(session.m_main, "tws://ods");
            Activity page = AppSession.show(OrdersTradesActivity.class, AppSession.nextStarted());
            View root = page.getWindow().getDecorView();
            // Each pair holds a tab label and the action name expected in its page's URL.
            for (String[] tab : new String[][] {{"Transfers", "TRANSACTIONS"}, {"Recurring", "RECURRING"}}) {
                ((View) withText(root, tab[0]).getParent()).performClick();
                // Finds the web view loaded for that action. Its last URL must start at the
                // server's sign-on dispatcher with the same action.
                String url = shadowOf(WebAppsTest.webView(root, "action=" + tab[1])).getLastLoadedUrl();
                assertTrue(url, url.startsWith(session.m_http.baseUrl() + "/sso/Dispatcher?action=" + tab[1]));
                // Fetching the page checks that the server sees the session as signed in for that
                // user.
                String html = WebAppsTest.fetch(url);
                assertTrue(html, html.contains("Signed in as demo1"));
            }
            Screens.save(page, "orders-trades-recurring");
        }
    }

    /** Places demo1's buy and sell of 10 of the contract at the limits, in the OCA group: the two orders. */
    private static StubWorld.Order[] placeOcaPair(StubWorld world, int conid, double buyLimit, double sellLimit, String group) {
        // Each order takes a fresh id from the world. The group is set before placing, so both
        // orders carry it from the moment the world holds them.
        StubWorld.Order buy = new StubWorld.Order(world.nextId(), "DU1234567", conid, 'B', 10, "LMT", buyLimit, "DAY");
        StubWorld.Order sell = new StubWorld.Order(world.nextId(), "DU1234567", conid, 'S', 10, "LMT", sellLimit, "DAY");
        buy.m_ocaGroup = group;
        sell.m_ocaGroup = group;
        world.place(buy);
        world.place(sell);
        return new StubWorld.Order[] {buy, sell};
    }

    /** The view under the root whose text is the text. */
    private static View withText(View root, String text) {
        // contentEquals compares the view's CharSequence, which may be styled text, with the
        // string by characters. A plain equals could fail there.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth first and returns the first match in child order. It returns null
        // when nothing matches, and callers that click the result would then throw.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
