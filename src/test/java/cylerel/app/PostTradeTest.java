/*
 * Runs the post-trade confirmation screen end to end under Robolectric. Each test logs a demo user
 * in with feature flags and places a 10-lot limit buy through the order ticket. It then acts on
 * the screen that follows and checks both its views and the simulated server's order records. Two
 * pieces of state are shared: the session in m_session and the server-side order in m_order, which
 * placeAndConfirm sets. Screen updates arrive asynchronously, so checks poll with waitFor, and
 * each started activity is taken from nextStarted and shown explicitly with AppSession.show.
 */
package cylerel.app;

import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import cylerel.activity.orders.PostTradeExperienceActivity;
import cylerel.shared.R;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

/**
 * The post-trade screen as the ticket opens it after a submit (a user with the post_trade
 * feature): the order's status and fills from the stand-in (target/screens/post-trade-filled.png),
 * modify and cancel from its action boxes, the follow-up actions, BookTrader's order in the
 * order preview sheet, the chart's tap, the order survey, and the setting that turns the screen off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class PostTradeTest {
    /**
     * Session of the current test. Tests that need other feature flags close it and assign a new
     * one, and logOut then closes the replacement.
     */
    private AppSession m_session;
    /**
     * Server-side record of the order placed by placeAndConfirm, and null before that call. The
     * world updates this same object, so the tests read status, fills and prices from it after
     * acting on the screen.
     */
    private StubWorld.Order m_order;

    @Before
    public void logIn() throws Exception {
        // The third argument is a comma-separated feature list; later tests add flags such as
        // post_trade_web_app or calendar to it.
        m_session = new AppSession("demo1", "demo123", "post_trade");
    }

    @After
    public void logOut() throws Exception {
        // Closes whichever session is current at the end, including one swapped in during the
        // test.
        m_session.close();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> ticketType() {
        // The cast makes the provider's class usable with AppSession.show, and the tests also
        // compare intents against its name.
        return (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
    }

    /**
     * Sends the Done editor action after setting the text, so any editor-action handling on the
     * field runs as it would when a user confirms the entry.
     */
    static void enter(Activity ticket, int editor, String value) {
        EditText text = ticket.findViewById(editor);
        text.requestFocus();
        text.setText(value);
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Buys 10 AAPL at the limit from the ticket; the post-trade screen that follows. */
    private Activity placeAndConfirm(String limit) {
        Activity postTrade = placeFromTheTicket(limit);
        // The screen's intent carries the order id, with 0 as the default when the extra is
        // missing. Looking it up in the world's order map gives the live record that the tests
        // check against.
        m_order = m_session.m_server.world().orders().get(postTrade.getIntent().getLongExtra("cylerel.act.order.orderId", 0));
        return postTrade;
    }

    /**
     * The same for a user with the post-trade screen: the screen of the flavour, once its order
     * works and, on the first order, the trade alerts question (dialog 25, asked once) is answered No.
     */
    @SuppressWarnings("unchecked")
    static Activity placeFromTheTicket(String limit) {
        // Read before the ticket opens because the first order changes whether the question
        // appears, and the wait below must know whether to expect the dialog.
        boolean askedBefore = cylerel.shared.msg.Suppressible.getDialogHidden(25);
        Activity ticket = OrderTicketTest.openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        // The ticket first fills the quantity with 100, so typing starts only after the form has
        // loaded its defaults.
        waitFor(() -> "100".equals(quantity.getText().toString()));
        enter(ticket, R.id.qty_editor, "10");
        enter(ticket, R.id.lmt_editor, limit);
        OrderTicketTest.swipe(ticket.findViewById(R.id.SliderTransmit));
        // A one-element array lets the lambda hand the intent it saw back out, since lambdas may
        // only capture effectively final locals.
        Intent[] confirmation = new Intent[1];
        waitFor(() -> (confirmation[0] = nextStarted()) != null);
        Activity postTrade;
        try {
            // The screen class is resolved from the intent's component name rather than fixed
            // here, because the flavour decides which confirmation screen opens.
            postTrade = AppSession.show((Class<? extends Activity>) Class.forName(confirmation[0].getComponent().getClassName()), confirmation[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        String question = postTrade.getString(R.string.FIRST_TRADE_ALERTS_QUESTION);
        // Waits for the working message and, only when the question was not answered before, for
        // the question dialog too. When askedBefore is true, the second condition short-circuits.
        waitFor(() -> texts(postTrade.getWindow().getDecorView()).contains("Your order is working.") && (askedBefore || OrderTicketTest.shownWith(question) != null));
        // Pressing the negative button answers No and closes the dialog, so it doesn't cover the
        // screen in the test that follows.
        if (!askedBefore) {
            ((AlertDialog) OrderTicketTest.shownWith(question)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        return postTrade;
    }

    /**
     * Post-trade buttons become visible only after the order's status is shown, so the lookup
     * waits for visibility before handing the view back for a click or a read.
     */
    private static View action(Activity postTrade, int id) {
        View action = postTrade.findViewById(id);
        waitFor(action::isShown);
        return action;
    }

    /**
     * Polls until the newest dialog is a showing AlertDialog, so a dialog that was already
     * dismissed does not satisfy the wait, and then presses its positive button.
     */
    private static void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theFillOfTheOrderShowsOnItsPostTradeScreen() throws Exception {
        // Right after placing, the order works with nothing filled, so progress reads 0/10 and
        // both modify and cancel are offered.
        Activity postTrade = placeAndConfirm("185.5");
        View root = postTrade.getWindow().getDecorView();
        assertEquals("Modify", ((TextView) action(postTrade, R.id.order_action_modify)).getText().toString());
        assertEquals("Cancel order", ((TextView) action(postTrade, R.id.order_action_cancel)).getText().toString());
        assertTrue(texts(root).contains("0/10"));

        // Moving the contract's price to 185.0 lets the world fill the 185.5 buy. The screen then
        // reports the fill at 185.05, progress becomes 10/10, and the cancel action is hidden.
        m_session.m_server.world().setPrice(265598, 185.0);
        waitFor(() -> texts(root).contains("Your order was filled at 185.05."));
        Screens.save(postTrade, "post-trade-filled");
        assertEquals("Filled", m_order.m_status);
        assertTrue(texts(root).toString(), texts(root).contains("10/10"));
        assertFalse(postTrade.findViewById(R.id.order_action_cancel).isShown());
        // "Show more": the order's summary rows and its one-month chart
        postTrade.findViewById(R.id.toggle_details_button_view_holder).performClick();
        // The summary is only populated after the details toggle is clicked, so the wait checks
        // both its visibility and its "10/10" row.
        View summary = postTrade.findViewById(R.id.order_summary_recycler_view);
        waitFor(() -> summary.isShown() && texts(summary).toString().contains("10/10"));
        Screens.save(postTrade, "post-trade-details");
        assertTrue(texts(summary).toString(), texts(summary).contains("Filled"));
        assertTrue(postTrade.findViewById(R.id.chart_holder).isShown());
        View viewTrades = postTrade.findViewById(R.id.view_trades_button);
        assertTrue(viewTrades.isShown());
        viewTrades.performClick();
        // Only checks that the view-trades button starts some activity, not which one.
        assertTrue(nextStarted() != null);
    }

    /**
     * Once the order filled, its exit strategy tool (target/screens/exit-strategy.png) takes a
     * profit-taker and a stop-loss price, and Done reopens the ticket of the order with them.
     */
    @Test
    public void theExitStrategyOfAFilledOrderReopensItsTicketWithThePrices() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        m_session.m_server.world().setPrice(265598, 185.0);
        waitFor(() -> texts(postTrade.getWindow().getDecorView()).contains("Your order was filled at 185.05."));
        View exit = action(postTrade, R.id.order_action_exit_strategy);
        waitFor(exit::isEnabled);
        exit.performClick();
        // The exit strategy tool is started for a result, so its intent is read from the pending
        // for-result requests rather than from nextStarted.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(postTrade).getNextStartedActivityForResult();
        assertEquals(cylerel.activity.orders.ExitStrategyActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity tool = AppSession.show(cylerel.activity.orders.ExitStrategyActivity.class, request.intent);
        assertTrue(texts(tool.getWindow().getDecorView()).toString(), texts(tool.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Exit strategy", "AAPL", "Exit orders: Sell")));
        enter(tool, R.id.exit_strategy_profit_taker, "200");
        enter(tool, R.id.exit_strategy_stop_loss, "180.5");
        Screens.save(tool, "exit-strategy");
        tool.findViewById(R.id.exit_strategy_done).performClick();
        assertTrue(tool.isFinishing());

        // Delivering the tool's result back to the post-trade screen makes that screen finish and
        // open the ticket, with the two prices as intent extras.
        AppSession.returnResult(postTrade, request.intent, tool);
        assertTrue(postTrade.isFinishing());
        Intent ticket = nextStarted();
        assertEquals(ticketType().getName(), ticket.getComponent().getClassName());
        assertEquals(m_order.m_id, ticket.getLongExtra("cylerel.act.order.orderId", 0));
        // A delta of 0 works here because 200 and 180.5 are exactly representable doubles.
        assertEquals(200, ticket.getDoubleExtra("cylerel.activity.exit.strategy.profit.taker.price", 0), 0);
        assertEquals(180.5, ticket.getDoubleExtra("cylerel.activity.exit.strategy.stop.loss.price", 0), 0);

        // the ticket's attached rows take the prices; its transmit attaches them to the filled order
        Activity form = AppSession.show(ticketType(), ticket);
        EditText profitTaker = form.findViewById(R.id.profit_taker_editor);
        waitFor(() -> profitTaker.isShown() && "200".equals(profitTaker.getText().toString()));
        assertEquals("180.5", ((EditText) form.findViewById(R.id.stop_loss_editor)).getText().toString());
        Screens.save(form, "ticket-exit-strategy");
        OrderTicketTest.swipe(form.findViewById(R.id.SliderTransmit));
        // The supplier queries again on every call, so the wait sees the child orders as they are
        // created. Sorting by attached type puts "PT" before "SL", which gives fixed indexes.
        // Long.equals returns false for orders with no parent id.
        java.util.function.Supplier<java.util.List<StubWorld.Order>> exits = () -> m_session.m_server.world().orders().values().stream()
                .filter(o -> Long.valueOf(m_order.m_id).equals(o.m_parentId)).sorted(java.util.Comparator.comparing(o -> o.m_attachedType)).collect(java.util.stream.Collectors.toList());
        waitFor(() -> exits.get().size() == 2);
        assertEquals("PT", exits.get().get(0).m_attachedType);
        assertEquals(200, exits.get().get(0).m_limitPrice, 0);
        assertEquals("SL", exits.get().get(1).m_attachedType);
        assertEquals(180.5, exits.get().get(1).m_stopPrice, 0);
        // Both exits sell the same 10 shares that the filled buy bought, and both remain working.
        assertTrue(exits.get().stream().allMatch(o -> o.m_side == 'S' && o.m_quantity == 10 && o.working()));
    }

    @Test
    public void modifyFromThePostTradeScreenChangesTheOrder() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        // Modify finishes the post-trade screen and opens the ticket for the same order id.
        action(postTrade, R.id.order_action_modify).performClick();
        assertTrue(postTrade.isFinishing());
        Intent edit = nextStarted();
        assertEquals(m_order.m_id, edit.getLongExtra("cylerel.act.order.orderId", 0));
        Activity ticket = AppSession.show(ticketType(), edit);
        EditText limit = ticket.findViewById(R.id.lmt_editor);
        // Waits until the ticket shows the order's existing 185.5 limit, so the new value is typed
        // over loaded data.
        waitFor(() -> "185.5".equals(limit.getText().toString()));
        enter(ticket, R.id.lmt_editor, "186.25");
        View modify = ticket.findViewById(R.id.SliderTransmitModify);
        // Waits for a non-zero width as well as visibility, so the swipe acts on a slider that has
        // been laid out.
        waitFor(() -> modify.isShown() && modify.getWidth() > 0);
        OrderTicketTest.swipe(modify);
        // The server applies the change asynchronously and updates m_order in place, so the test
        // polls on the record itself.
        waitFor(() -> m_order.m_limitPrice == 186.25);
        assertEquals(186.25, m_order.m_limitPrice, 0);
        assertTrue(m_order.working());
    }

    @Test
    public void cancelFromThePostTradeScreenEndsTheOrder() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        View root = postTrade.getWindow().getDecorView();
        action(postTrade, R.id.order_action_cancel).performClick();
        // Cancel asks for confirmation first; confirm presses its positive button.
        confirm();
        waitFor(() -> texts(root).contains("Your order was cancelled."));
        assertEquals("Cancelled", m_order.m_status);
    }

    @Test
    public void followUpActionsOpenBookTraderTheTicketAndTheAlertEditor() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        // "try also": BookTrader on the contract
        action(postTrade, R.id.btn_book_trader).performClick();
        assertEquals(cylerel.activity.booktrader.BookTraderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The opposite action opens the ticket on the sell side and tags the intent's order origin
        // as "moppside".
        action(postTrade, R.id.order_action_opposite).performClick();
        Intent opposite = nextStarted();
        assertEquals(ticketType().getName(), opposite.getComponent().getClassName());
        assertEquals('S', opposite.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
        assertEquals("moppside", opposite.getStringExtra("cylerel.act.contractdetails.orderOrigin"));

        // A second order gets a fresh post-trade screen, and the create-alert action is checked on
        // that screen.
        postTrade = placeAndConfirm("185.25");
        action(postTrade, R.id.order_action_create_alert).performClick();
        Intent alert = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getAlertEditActivity().getName(), alert.getComponent().getClassName());
    }

    /**
     * BookTrader from the post-trade screen: a tap on a bid of its ladder opens the order there in
     * the order preview sheet with the stand-in's amount and commission
     * (target/screens/book-trader-preview.png); Submit places it and goes on to its post-trade screen.
     */
    @Test
    public void bookTradersOrderIsPreviewedInTheSheetAndSubmitted() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        action(postTrade, R.id.btn_book_trader).performClick();
        cylerel.activity.booktrader.BookTraderActivity book = AppSession.show(cylerel.activity.booktrader.BookTraderActivity.class, nextStarted());
        android.view.ViewGroup table = book.findViewById(R.id.row_container);
        // Waits for the full 29-row ladder and for the order rules, so the tap lands on a book
        // that has finished loading.
        waitFor(() -> table.getChildCount() == 29 && book.getSubscription().model().logic().orderRules() != null);
        // Row 19 holds the 189.95 price in its second text, and that row's bid is the one tapped
        // next.
        assertEquals("189.95", texts(table.getChildAt(19)).get(1));
        table.getChildAt(19).findViewById(R.id.text_bid).performClick();
        Activity entry = AppSession.show(cylerel.activity.booktrader.BookTraderOrderEntryActivity.class, nextStarted());
        androidx.fragment.app.Fragment[] sheet = new androidx.fragment.app.Fragment[1];
        waitFor(() -> (sheet[0] = ((androidx.fragment.app.FragmentActivity) entry).getSupportFragmentManager()
                .findFragmentByTag("OrderPreviewBottomSheetDialogFragment")) != null && sheet[0].getView() != null
                && sheet[0].getView().findViewById(R.id.submit_order).isShown());
        View content = sheet[0].getView();
        Screens.save(((androidx.fragment.app.DialogFragment) sheet[0]).getDialog().getWindow().getDecorView(), "book-trader-preview");
        // Expected amount is the quantity of 100 times 189.95, which gives "18995.00". The US
        // locale fixes the decimal separator to a dot regardless of the device's default.
        String amount = String.format(java.util.Locale.US, "%.2f", 100 * 189.95);
        assertTrue(texts(content).toString(), texts(content).toString().contains(amount));
        assertEquals("Submit buy order", ((TextView) content.findViewById(R.id.submit_order)).getText().toString());

        content.findViewById(R.id.submit_order).performClick();
        Intent[] confirmation = new Intent[1];
        waitFor(() -> (confirmation[0] = nextStarted()) != null);
        StubWorld.Order order = m_session.m_server.world().orders().get(confirmation[0].getLongExtra("cylerel.act.order.orderId", 0));
        // Submitting from the sheet leads straight to the post-trade screen with the new order's
        // id.
        assertEquals(PostTradeExperienceActivity.class.getName(), confirmation[0].getComponent().getClassName());
        assertEquals(189.95, order.m_limitPrice, 0);
        // The order keeps the entry screen's quantity of 100, and the same 100 is used for the
        // amount check above.
        assertEquals(100, order.m_quantity, 0);
        assertTrue(order.working());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aTapOnTheChartOpensTheContractsDetails() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        action(postTrade, R.id.toggle_details_button_view_holder).performClick();
        android.view.ViewGroup chart = postTrade.findViewById(R.id.chart_holder);
        // The chart view is added as a child only after the details open, so the click targets its
        // first child once it exists.
        waitFor(() -> chart.isShown() && chart.getChildCount() > 0);
        chart.getChildAt(0).performClick();
        Intent details = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getContractDetailsActivity().getName(), details.getComponent().getClassName());
        assertTrue(details.hasExtra("cylerel.contractdetails.data"));
    }

    @Test
    public void theScreenOffersTheOrderSurveyOnce() throws Exception {
        // the surveys were fetched at login; the first post-trade screen shows the order's survey
        waitFor(() -> cylerel.impact.customereffortscore.CesConfigurationManager.INSTANCE.getConfigurationById("367669969") != null);
        Activity postTrade = placeAndConfirm("185.5");
        // The survey sheet is a child fragment of the screen's fragment, not a fragment of the
        // activity itself.
        androidx.fragment.app.FragmentManager sheets = ((PostTradeExperienceActivity) postTrade).fragment().getChildFragmentManager();
        String tag = cylerel.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet.TAG;
        waitFor(() -> sheets.findFragmentByTag(tag) != null);
        assertTrue(sheets.findFragmentByTag(tag) != null);
        // the next order's screen doesn't ask again
        AppSession.leave(postTrade);
        // A second order at another limit opens a new screen after the first one was left.
        Activity next = placeAndConfirm("185.25");
        // Checked right after the screen opens, without a wait, so this only proves the sheet is
        // absent at that moment.
        assertEquals(null, ((PostTradeExperienceActivity) next).fragment().getChildFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void doNotShowAgainTurnsThePostOrderScreenOff() throws Exception {
        Activity postTrade = placeAndConfirm("185.5");
        // The screen setting starts out on, which is why placeAndConfirm reached the screen.
        assertTrue(Config.INSTANCE.postOrderStatusScreen());
        postTrade.findViewById(R.id.do_not_show_again_button).performClick();
        confirm();
        waitFor(() -> !Config.INSTANCE.postOrderStatusScreen());
        assertFalse(Config.INSTANCE.postOrderStatusScreen());
        assertTrue(postTrade.isFinishing());
        // Config.INSTANCE outlives this test, so the setting is switched back on for the tests
        // that expect the screen.
        Config.INSTANCE.postOrderStatusScreen(true);
    }

    /** With the post-trade web app, the screen shows the POST_TRADE web app on the order's contract. */
    @Test
    public void theScreenShowsThePostTradeWebAppOfTheContract() throws Exception {
        // Closes the session opened in logIn before opening one with the extra flag; logOut then
        // closes the new one.
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "post_trade,post_trade_web_app");
        Activity postTrade = placeAndConfirm("185.5");
        View container = postTrade.findViewById(R.id.post_trade_exp_webapp_frag_container);
        String url = WebAppsTest.loadedUrl(container);
        // The URL carries the contract as a conidex parameter, 265598 followed by a URL-encoded
        // "@" (%40) and the rest of the identifier.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/posttrade?conidex=265598%40"));
        assertTrue(url, WebAppsTest.fetch(url).contains("<p>AAPL "));
        Screens.save(postTrade, "post-trade-web-app");
    }

    @Test
    public void theScreenShowsTheCalendarAndFollowsOnlyTheOrderInItsLiveOrders() throws Exception {
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "post_trade,calendar");
        Activity postTrade = placeAndConfirm("185.5");
        View calendar = postTrade.findViewById(R.id.calendar_webapp_layout);
        waitFor(calendar::isShown);
        String url = WebAppsTest.loadedUrl(calendar);
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/calendar"));
        // the chart's live orders: this order alone, not demo1's other AAPL order
        cylerel.activity.orders.PostTradeExperienceSubscription subscription =
                (cylerel.activity.orders.PostTradeExperienceSubscription) ((PostTradeExperienceActivity) postTrade).getSubscription();
        // Waiting for any row and then asserting exactly one checks the filter only once the live
        // orders have arrived.
        waitFor(() -> subscription.m_model.rows().size() > 0);
        assertEquals(1, subscription.m_model.rows().size());
        // The single row must be this order, matched by its server id.
        assertEquals(Long.valueOf(m_order.m_id), ((amc.datamodel.orders.BaseOrderRow) subscription.m_model.rows().get(0)).orderId());
    }
}
