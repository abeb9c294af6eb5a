/*
 * Drives the order ticket and the Orders page under Robolectric against a test server whose world
 * of orders the tests read and change directly. Each test gets a logged-in AppSession from logIn.
 * A test that needs another user, or a world prepared before login, closes that session and stores
 * a new one in m_session, so logOut closes whichever session is current. Static helpers open a
 * ticket from contract details, drag its sliders and find dialog texts, and other tests share
 * them. Results are checked by looking orders up in the world by limit price or conid, not only
 * through the screen.
 */
package cylerel.app;

import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.orders.PostTradeExperienceActivity;

import cylerel.shared.R;
import cylerel.shared.interfaces.SharedFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

/**
 * The order ticket as contract details' Buy button opens it: the rows that the stand-in's rules
 * give (target/screens/ticket.png); a limit order slid to transmit rests in the stand-in's world
 * (target/screens/ticket-sent.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class OrderTicketTest {
    /**
     * The session now open. Tests that log in as another user replace it, and logOut closes
     * whatever this field holds at the end.
     */
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        // Tests below rely on this default session's world holding a working order at limit 150
        // that lists as AAPL, and one at 450 that lists as MSFT.
        m_session = new AppSession();
    }

    @After
    public void logOut() throws Exception {
        // Closes the current session, including one a test stored here after closing the first.
        m_session.close();
    }

    /** Opens contract details of the conid and taps its Buy button; the ticket that it starts. */
    static Activity openTicket(int conid) {
        // Waits for "190.00", the last price that contract details show for conid 265598 in these
        // tests.
        return openTicket(conid, "190.00");
    }

    /** The same, once contract details show the last price. */
    static Activity openTicket(int conid, String last) {
        Activity details = ContractDetailsTest.open(conid);
        // texts gives a list of the view tree's strings, so contains needs one whole text equal to
        // last. Buy is clicked only once that price has arrived.
        waitFor(() -> texts(details.findViewById(R.id.pricePanel)).contains(last));
        details.findViewById(R.id.buy_button).performClick();
        // The class provider names the ticket's activity class, and the cast is unchecked.
        // nextStarted yields the intent the Buy click started, and AppSession.show launches it as
        // that class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ticketType = (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
        return AppSession.show(ticketType, nextStarted());
    }

    /** Opens AAPL's ticket, which asks for the A/B features as it opens, and leaves it once the app has the one looked for. */
    static void openTicketForTheFeatures(java.util.function.BooleanSupplier featureOn) {
        Activity ticket = openTicket(265598);
        // Blocks until the caller's check passes, so the features requested as the ticket opened
        // have reached the app before the ticket is left.
        waitFor(featureOn);
        AppSession.leave(ticket);
    }

    /** Drags the slider's thumb to its end, as a finger does. */
    static void swipe(View slider) {
        long now = SystemClock.uptimeMillis();
        // For a slider 300 px wide and 60 px high, y is 30: the finger goes down at x 1, moves to
        // x 300 after 50 ms and lifts there at 100 ms, all on the vertical middle.
        float y = slider.getHeight() / 2f;
        // All three events share one down time, now, as the events of one gesture do. Their event
        // times step forward so the move reads as a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    @Test
    public void buyLimitOrderRestsInTheWorldAndShowsItsConfirmation() throws Exception {
        // A user with the post-trade screen: the ticket hands the placed order to it.
        m_session.close();
        // Closing first ends the @Before session, and the new one, with post_trade passed as the
        // third argument, is the one logOut later closes.
        m_session = new AppSession("demo1", "demo123", "post_trade");
        Activity ticket = openTicket(265598);
        View form = ticket.findViewById(R.id.oe_scroll);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        // Waits for the form to be visible and for the default quantity of 100, so the screenshot
        // and text checks see the filled form.
        waitFor(() -> form.getVisibility() == View.VISIBLE && "100".equals(quantity.getText().toString()));
        Screens.save(ticket, "ticket");
        // "LMT", "190.05" and "Day" must each be a whole text of the form: the order type, limit
        // price and time in force the rules filled in.
        assertTrue(texts(form).toString(), texts(form).containsAll(Arrays.asList("LMT", "190.05", "Day")));

        quantity.requestFocus();
        quantity.setText("10");
        // Done runs the editor's action as the keyboard would, so the ticket takes the typed value
        // before the slider is dragged.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText limit = ticket.findViewById(R.id.lmt_editor);
        limit.requestFocus();
        limit.setText("185.5");
        limit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        swipe(ticket.findViewById(R.id.SliderTransmit));
        // The order reaches the world asynchronously. orderAt compares limits exactly, and 185.5
        // is exact in binary, so rounding cannot hide the match.
        waitFor(() -> orderAt(185.5) != null);
        Screens.save(ticket, "ticket-sent");
        StubWorld.Order order = orderAt(185.5);
        assertEquals('B', order.m_side);
        // The delta is 0, so the quantity must be exactly 10.
        assertEquals(10, order.m_quantity, 0);
        assertEquals("LMT", order.m_type);
        assertTrue(order.working());

        Intent[] confirmation = new Intent[1];
        waitFor(() -> (confirmation[0] = nextStarted()) != null);
        // The started intent must carry the placed order's id under this extra.
        assertEquals(order.m_id, confirmation[0].getLongExtra("cylerel.act.order.orderId", 0));
        Activity postTrade = AppSession.show(PostTradeExperienceActivity.class, confirmation[0]);
        // Showing the post-trade screen from the captured intent lets the test wait for its status
        // text.
        waitFor(() -> texts(postTrade.getWindow().getDecorView()).contains("Your order is working."));
        Screens.save(postTrade, "ticket-confirmation");
        // One text holds side, quantity, symbol, type, limit and time in force, with the limit at
        // two decimals: 185.5 reads 185.50.
        assertTrue(texts(postTrade.getWindow().getDecorView()).toString(), texts(postTrade.getWindow().getDecorView()).contains("BUY 10 AAPL LMT 185.50 DAY"));
    }

    @Test
    public void aLimitFarFromTheMarketAsksFirstAndYesPlacesIt() throws Exception {
        Activity ticket = openTicket(265598);
        EditText limit = ticket.findViewById(R.id.lmt_editor);
        waitFor(() -> "190.05".equals(limit.getText().toString()));
        limit.requestFocus();
        limit.setText("150.5");
        // 150.5 lies about 20.8% under 190.05, since (190.05 − 150.5) / 190.05 ≈ 0.208. That is
        // past the 10% the question names.
        limit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        swipe(ticket.findViewById(R.id.SliderTransmit));
        // The transmit hourglass shows first; the question follows it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Transmit the order?"));
        Dialog question = ShadowDialog.getLatestDialog();
        String text = texts(question.getWindow().getDecorView()).toString();
        assertTrue(text, text.contains("more than 10% away"));
        // No order exists at 150.5 while the question is open, so placement waits for the answer.
        assertEquals(null, orderAt(150.5));

        View yes = null;
        // Looks at every button of the dialog and keeps the last one whose text is Yes.
        // contentEquals compares with the CharSequence directly.
        for (View button : buttons(question.getWindow().getDecorView())) {
            yes = "Yes".contentEquals(((TextView) button).getText()) ? button : yes;
        }
        yes.performClick();
        // After Yes the order is waited for, because it reaches the world asynchronously.
        waitFor(() -> orderAt(150.5) != null);
        assertTrue(orderAt(150.5).working());
    }

    /** The stand-in's order with this limit price, or null. */
    private StubWorld.Order orderAt(double limit) {
        // Uses this test's current session.
        return orderAt(m_session, limit);
    }

    /**
     * Returns the first order in the world's iteration order whose limit equals the value. An
     * order with a null limit is skipped before its Double is unboxed, since unboxing null throws.
     * An int argument such as 150 widens to 150.0.
     */
    static StubWorld.Order orderAt(AppSession session, double limit) {
        for (StubWorld.Order order : session.m_server.world().orders().values()) {
            if (order.m_limitPrice != null && order.m_limitPrice == limit) {
                return order;
            }
        }
        return null;
    }

    /** The buttons under the view. */
    private static List<View> buttons(View view) {
        // Walks the tree depth first in child order. A Button is added without looking inside it,
        // and any other non-group view adds nothing.
        List<View> out = new ArrayList<>();
        if (view instanceof android.widget.Button) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(buttons(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void previewShowsTheAmountAndCommission() throws Exception {
        Activity ticket = openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        // The default quantity of 100 shows the rules have filled the form before Preview is
        // tapped.
        waitFor(() -> "100".equals(quantity.getText().toString()));
        ticket.findViewById(R.id.ButtonPreview).performClick();
        TextView amount = ticket.findViewById(R.id.tvAmountValue);
        waitFor(() -> amount.isShown() && amount.getText().length() > 0);
        Screens.save(ticket, "ticket-preview");
        // 100 shares at the limit of 190.05 make 19005.00, the amount the preview must show.
        assertTrue(amount.getText().toString(), amount.getText().toString().contains("19005.00"));
        String commission = ((TextView) ticket.findViewById(R.id.tvCommissionValue)).getText().toString();
        // The expected commission comes from the world's own formula for 100 shares, formatted in
        // Locale.US with two decimals so the decimal sign matches.
        assertTrue(commission, commission.contains(String.format(java.util.Locale.US, "%.2f", StubWorld.commission(100))));
    }

    /** Opens Orders & Trades on the Orders page, and the ticket of demo1's AAPL order from its list. */
    private Activity openAaplOrder() throws Exception {
        AppSession.openLink(m_session.m_main, "tws://ods");
        Activity orders = AppSession.show(OrdersTradesActivity.class, nextStarted());
        ListView list = orders.findViewById(R.id.live_orders_list);
        // At least two rows and an AAPL text mean the list has loaded the default session's
        // orders.
        waitFor(() -> list.getCount() >= 2 && texts(list).toString().contains("AAPL"));
        Screens.save(orders, "orders");
        assertTrue(texts(list).toString(), texts(list).toString().contains("MSFT"));

        int aapl = 0;
        // Looks for the first laid-out row holding AAPL. getChildAt covers only rows that are laid
        // out.
        while (!texts(list.getChildAt(aapl)).toString().contains("AAPL")) {
            aapl++;
        }
        // Passing the row's view, its position and its adapter id acts as a tap on that row.
        list.performItemClick(list.getChildAt(aapl), aapl, list.getItemIdAtPosition(aapl));
        Intent edit = nextStarted();
        // The edit intent must carry the id of the order at limit 150.
        assertEquals(orderAt(150).m_id, edit.getLongExtra("cylerel.act.order.orderId", 0));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ticketType = (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
        return AppSession.show(ticketType, edit);
    }

    @Test
    public void ordersPageOpensAWorkingOrderToModify() throws Exception {
        Activity ticket = openAaplOrder();
        StubWorld.Order order = orderAt(150);
        View modify = ticket.findViewById(R.id.SliderTransmitModify);
        EditText limit = ticket.findViewById(R.id.lmt_editor);
        // A working order's ticket fills its limit as "150", not "150.0", and the edit waits for
        // it.
        waitFor(() -> "150".equals(limit.getText().toString()));
        limit.requestFocus();
        limit.setText("180.25");
        limit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A width above 0 means the modify slider is laid out, so swipe has a real width to drag
        // to.
        waitFor(() -> modify.isShown() && modify.getWidth() > 0);
        Screens.save(ticket, "ticket-modify");
        swipe(modify);
        // The test expects the world to update this same order object in place. The boxed limit is
        // unboxed for the comparison.
        waitFor(() -> order.m_limitPrice == 180.25);
        assertEquals(180.25, order.m_limitPrice, 0);
        assertTrue(order.working());
    }

    @Test
    public void cancelFromTheTicketEndsTheOrder() throws Exception {
        Activity ticket = openAaplOrder();
        StubWorld.Order order = orderAt(150);
        View cancel = ticket.findViewById(R.id.SliderCancel);
        waitFor(() -> cancel.isShown() && cancel.getWidth() > 0);
        swipe(cancel);
        // The wait ends when working() turns false, and the status must then read Cancelled.
        waitFor(() -> !order.working());
        assertEquals("Cancelled", order.m_status);
    }

    @Test
    public void ordersPageCancelsAllOrders() throws Exception {
        AppSession.openLink(m_session.m_main, "tws://ods");
        Activity orders = AppSession.show(OrdersTradesActivity.class, nextStarted());
        ListView list = orders.findViewById(R.id.live_orders_list);
        waitFor(() -> list.getCount() >= 2);
        // configure opens the page's menu dialog.
        orders.findViewById(R.id.configure).performClick();
        View cancelAll = null;
        // Keeps the last text view whose text equals Cancel all orders.
        for (View item : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            cancelAll = "Cancel all orders".contentEquals(((TextView) item).getText()) ? item : cancelAll;
        }
        cancelAll.performClick();
        // Waiting for an androidx AlertDialog tells the confirmation apart from the menu dialog
        // before it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // orderAt(150) is checked for null before working() is called on it. The list emptying
        // shows the page dropped the cancelled orders.
        waitFor(() -> orderAt(150) != null && !orderAt(150).working() && list.getCount() == 0);
        assertEquals("Cancelled", orderAt(150).m_status);
        assertEquals(0, list.getCount());
    }

    /** Types the value into the editor and confirms it, as the keyboard's Done does. */
    private static void type(EditText editor, String value) {
        // Focus, set text, then Done: the same three steps other tests here write out inline.
        editor.requestFocus();
        editor.setText(value);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The text view of the open menu or dialog whose text starts with the word. */
    static View item(Dialog dialog, String word) {
        // Returns the first text view, depth first, whose text starts with word, so a shorter word
        // can match a longer item placed earlier.
        for (View item : textViews(dialog.getWindow().getDecorView())) {
            if (((TextView) item).getText().toString().startsWith(word)) {
                return item;
            }
        }
        // When nothing matches, the error lists the dialog's texts, so a failing test shows what
        // the dialog held.
        throw new AssertionError(word + " not in " + texts(dialog.getWindow().getDecorView()));
    }

    /** The time in force the user picked stays when the flipped side's rules come. */
    @Test
    public void theTitleFlipsBuyToSellAndTheSellRests() throws Exception {
        Activity ticket = openTicket(265598);
        EditText limit = ticket.findViewById(R.id.lmt_editor);
        waitFor(() -> "190.05".equals(limit.getText().toString()));
        ticket.findViewById(R.id.tif_drop_down).performClick();
        // The time-in-force drop-down opens an androidx AlertDialog whose list holds the choices.
        ListView tifs = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int gtc = 0;
        // Finds the position by the adapter's item string, not by laid-out rows, so choices off
        // screen count too.
        while (!"Good-Til-Canceled".equals(String.valueOf(tifs.getAdapter().getItem(gtc)))) {
            gtc++;
        }
        // A null view is passed, so the click goes by position and id alone.
        tifs.performItemClick(null, gtc, tifs.getItemIdAtPosition(gtc));
        TextView tif = ticket.findViewById(R.id.tif_editor);
        assertEquals("Good-Til-Canceled", tif.getText().toString());
        ((cylerel.activity.base.BaseActivity<?>) ticket).getTwsToolbar().getTitleView().performClick();
        // Tapping the title flips the side. The wait needs the slider's Slide to sell text and the
        // limit reading 190.05 again before the picked time in force is checked.
        waitFor(() -> texts(ticket.findViewById(R.id.SliderTransmit)).contains("Slide to sell") && "190.05".equals(limit.getText().toString()));
        assertTrue(texts(ticket.findViewById(R.id.SliderTransmit)).toString(), texts(ticket.findViewById(R.id.SliderTransmit)).contains("Slide to sell"));
        assertTrue(texts(ticket.getWindow().getDecorView()).toString(), texts(ticket.getWindow().getDecorView()).toString().contains("Sell Order"));
        assertEquals("Good-Til-Canceled", tif.getText().toString());
        type(ticket.findViewById(R.id.qty_editor), "10");
        type(limit, "195.5");
        swipe(ticket.findViewById(R.id.SliderTransmit));
        waitFor(() -> orderAt(195.5) != null);
        assertEquals('S', orderAt(195.5).m_side);
        // The picked Good-Til-Canceled reaches the world as GTC.
        assertEquals("GTC", orderAt(195.5).m_tif);
        assertTrue(orderAt(195.5).working());
    }

    /**
     * Back with a changed quantity asks first (dialog 20), and No stays; the title bar's search
     * asks the same, and Yes opens the search for an order, whose MSFT opens MSFT's ticket.
     */
    @Test
    public void leavingAChangedTicketAsksFirstAndItsSearchOpensAnotherTicket() throws Exception {
        Activity ticket = openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        View search = ((cylerel.activity.base.BaseActivity<?>) ticket).getTwsToolbar().getSearchView();
        waitFor(() -> "100".equals(quantity.getText().toString()) && search.isShown());
        type(quantity, "7");
        ((androidx.activity.ComponentActivity) ticket).getOnBackPressedDispatcher().onBackPressed();
        // A one-slot array lets the lambda store the dialog it found, because locals captured by a
        // lambda must be effectively final.
        Dialog[] asked = new Dialog[1];
        waitFor(() -> (asked[0] = shownWith("Are you sure")) != null);
        item(asked[0], "No").performClick();
        // No keeps the ticket open and starts nothing.
        assertTrue(!ticket.isFinishing());
        assertEquals(null, nextStarted());

        search.performClick();
        waitFor(() -> (asked[0] = shownWith("Are you sure")) != null);
        item(asked[0], "Yes").performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        Intent searchIntent = started[0];
        // The search intent carries the ticket's side, B for buy. ' ' is only the default for a
        // missing extra.
        assertEquals('B', searchIntent.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
        Activity query = AppSession.show(cylerel.activity.selectcontract.QueryContractActivity.class, searchIntent);
        ((EditText) query.findViewById(R.id.EditTextContractSelect)).setText("ms");
        androidx.recyclerview.widget.RecyclerView results = query.findViewById(R.id.type_ahead_result_list);
        // The row's text has two spaces between the symbol and the name, and the whole-text match
        // needs both.
        waitFor(() -> texts(results).contains("MSFT  MICROSOFT CORP"));
        // The index of the text in the list is used as the adapter position of the row to tap.
        results.findViewHolderForAdapterPosition(texts(results).indexOf("MSFT  MICROSOFT CORP")).itemView.performClick();
        Intent msft = nextStarted();
        // Choosing MSFT starts the ticket's class again, for conid 272093.
        assertEquals(SharedFactory.getClassProvider().getOrderEditActivity().getName(), msft.getComponent().getClassName());
        cylerel.shared.activity.selectcontract.ContractSelectedParcelable contract = msft.getParcelableExtra("cylerel.contractdetails.data");
        assertEquals(272093, contract.conidExchObj().conid());
    }

    @Test
    public void aLargeOrderShowsTheStandInsWarningAndRests() throws Exception {
        Activity ticket = openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(quantity.getText().toString()));
        // 2000 shares is the quantity the world's warning names.
        type(quantity, "2000");
        type(ticket.findViewById(R.id.lmt_editor), "185.5");
        swipe(ticket.findViewById(R.id.SliderTransmit));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("2000 shares"));
        Dialog warning = ShadowDialog.getLatestDialog();
        Screens.save(ticket, "ticket-warning");
        assertTrue(texts(warning.getWindow().getDecorView()).toString(), texts(warning.getWindow().getDecorView()).toString().contains("2000 shares"));
        // The order is already in the world with quantity 2000 while the warning shows, so the
        // warning follows placement rather than holding it back.
        assertEquals(2000, orderAt(185.5).m_quantity, 0);
        // Taps the first button reading OK. get() throws if there is none.
        buttons(warning.getWindow().getDecorView()).stream().filter(b -> "OK".contentEquals(((TextView) b).getText())).findFirst().get().performClick();
        waitFor(() -> !warning.isShowing());
        assertTrue(orderAt(185.5).working());
    }

    @Test
    public void theSettingsMenuHidesTheAccountData() throws Exception {
        Activity ticket = openTicket(265598);
        TextView accountData = ticket.findViewById(R.id.AccountDataText);
        View dots = ticket.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> accountData.isShown() && dots.isShown());
        Screens.save(ticket, "ticket-account-data");
        // The row shows the account's funds as the stand-in computes them from its cash.
        String funds = String.format(java.util.Locale.US, "%.2f", m_session.m_server.world().cash("DU1234567"));
        waitFor(() -> accountData.getText().toString().contains(funds));
        assertTrue(accountData.getText().toString(), accountData.getText().toString().startsWith(funds));
        dots.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu must list both items before Account data is tapped.
        assertTrue(texts(menu.getWindow().getDecorView()).toString(), texts(menu.getWindow().getDecorView()).containsAll(Arrays.asList("Slide to submit", "Account data")));
        item(menu, "Account data").performClick();
        waitFor(() -> !accountData.isShown());
        // Hiding the row is kept in the persistent config, which then reads false.
        assertEquals(false, cylerel.shared.persistent.Config.INSTANCE.orderEditShowAccountData());
    }

    @Test
    public void theOvernightLinkRestartsTheTicketOnTheOvernightExchange() throws Exception {
        Activity ticket = openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(quantity.getText().toString()));
        // The overnight trading ad's link; the form is as the rules filled it, so nothing asks first.
        AppSession.openLink(ticket, "tws://overnight");
        // The restart arrives as a newly started intent, with no question shown first.
        Intent[] restart = new Intent[1];
        waitFor(() -> (restart[0] = nextStarted()) != null);
        cylerel.shared.activity.selectcontract.ContractSelectedParcelable contract = restart[0].getParcelableExtra("cylerel.contractdetails.data");
        // The contract it carries is written conid@exchange: 265598 on OVERNIGHT.
        assertEquals("265598@OVERNIGHT", contract.conidExchObj().toString());
        // The old ticket finishes once the restart is started.
        assertTrue(ticket.isFinishing());
    }

    @Test
    public void theOvernightLinkAsksFirstWhenTheFormWasChanged() throws Exception {
        Activity ticket = openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(quantity.getText().toString()));
        // Typing 10 changes the form, which makes the link ask before the restart.
        type(quantity, "10");
        AppSession.openLink(ticket, "tws://overnight");
        // Dialog 200 asks before the typed order is dropped; nothing restarts until Yes.
        Dialog[] asked = new Dialog[1];
        waitFor(() -> (asked[0] = shownWith("Switch overnight trading on")) != null);
        // On failure the message lists every dialog shown.
        assertTrue(String.valueOf(ShadowDialog.getShownDialogs()), asked[0] != null);
        // Nothing is started while the question waits for an answer.
        assertEquals(null, nextStarted());
        item(asked[0], "Yes").performClick();
        Intent[] restart = new Intent[1];
        waitFor(() -> (restart[0] = nextStarted()) != null);
        cylerel.shared.activity.selectcontract.ContractSelectedParcelable contract = restart[0].getParcelableExtra("cylerel.contractdetails.data");
        assertEquals("265598@OVERNIGHT", contract.conidExchObj().toString());
    }

    /** The showing dialog whose texts hold the words, or null. */
    static Dialog shownWith(String words) {
        // Scans every dialog shown so far, in order, and returns the first one still showing. The
        // words are matched in the list's string form, so they need not be one whole text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).toString().contains(words)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theSettingsMenuOpensTheTradingSettings() throws Exception {
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "trading_settings");
        Activity ticket = openTicket(265598);
        View dots = ticket.findViewById(R.id.vertical_ellipsis_icon_id);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        // Waits for the default quantity and the menu icon, so the menu opens on a filled form.
        waitFor(() -> "100".equals(quantity.getText().toString()) && dots.isShown());
        dots.performClick();
        item(ShadowDialog.getLatestDialog(), "Trading settings").performClick();
        // The form is as the rules filled it: the settings ask the ticket to restart on return.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = org.robolectric.Shadows.shadowOf(ticket).getNextStartedActivityForResult();
        // The settings are started for a result, so they are read from
        // getNextStartedActivityForResult, not nextStarted.
        assertEquals(cylerel.activity.trades.TradingSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals("Trading settings", settings.intent.getStringExtra("cylerel.activity.title"));
        // This request code is the one whose return restarts the ticket.
        assertEquals(cylerel.shared.util.ActivityRequestCodes.START_PRESET_EDITOR_RESTART, settings.requestCode);
    }

    @Test
    public void anEmptyQuantityIsRefusedAndNothingIsSent() throws Exception {
        Activity ticket = openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(quantity.getText().toString()));
        // Counts the world's orders first, so the check afterwards shows that no order reached it.
        int orders = m_session.m_server.world().orders().size();
        type(quantity, "");
        swipe(ticket.findViewById(R.id.SliderTransmit));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // Either capitalisation of quantity passes.
        assertTrue(text, text.contains("Quantity") || text.contains("quantity"));
        assertEquals(orders, m_session.m_server.world().orders().size());
    }

    @Test
    public void onlyPendingLeavesOutTheCancelledOrder() throws Exception {
        // demo1's MSFT order is cancelled: the Orders page lists only the working AAPL order.
        m_session.m_server.world().cancel(orderAt(450).m_id);
        // With MSFT cancelled beforehand, the page should load one row.
        AppSession.openLink(m_session.m_main, "tws://ods");
        Activity orders = AppSession.show(OrdersTradesActivity.class, nextStarted());
        ListView list = orders.findViewById(R.id.live_orders_list);
        waitFor(() -> list.getCount() == 1);
        assertTrue(texts(list).toString(), texts(list).toString().contains("AAPL") && !texts(list).toString().contains("MSFT"));

        orders.findViewById(R.id.configure).performClick();
        // CheckBox is a TextView, so item finds it among the dialog's text views.
        android.widget.CheckBox pending = (android.widget.CheckBox) item(ShadowDialog.getLatestDialog(), "Only show pending orders");
        // Pending-only is on when the page opens here.
        assertTrue(pending.isChecked());
        pending.performClick();
        // Unticked, the page asks the stand-in for the orders of every status.
        waitFor(() -> list.getCount() == 2);
        Screens.save(orders, "orders-all");
        assertTrue(texts(list).toString(), texts(list).toString().contains("MSFT"));
        // Unticking stores showAllOrders as true in the persistent config.
        assertEquals(true, cylerel.shared.persistent.Config.INSTANCE.showAllOrders());
    }

    @Test
    public void ordersPageCancelsOneOrderFromItsMenu() throws Exception {
        AppSession.openLink(m_session.m_main, "tws://ods");
        Activity orders = AppSession.show(OrdersTradesActivity.class, nextStarted());
        ListView list = orders.findViewById(R.id.live_orders_list);
        // Both the count and the laid-out children must be 2, so getChildAt(0) and getChildAt(1)
        // are real rows.
        waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
        // AAPL's row is whichever of the two rows holds it.
        int aapl = texts(list.getChildAt(0)).toString().contains("AAPL") ? 0 : 1;
        list.getChildAt(aapl).performLongClick();
        // The long-press menu is a platform android.app.AlertDialog whose list holds MenuItems.
        // The confirmation after it is an androidx AlertDialog, which the next wait tells apart.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Cancel order", String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(0)).getTitle()));
        menu.performItemClick(null, 0, menu.getItemIdAtPosition(0));
        // Dialog 12 asks first; Yes cancels the order at the stand-in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // One row left, and the test expects it to be MSFT.
        waitFor(() -> !orderAt(150).working() && list.getCount() == 1);
        assertEquals("Cancelled", orderAt(150).m_status);
        assertTrue(texts(list).toString(), texts(list).toString().contains("MSFT") && !texts(list).toString().contains("AAPL"));
    }

    /**
     * In an account whose orders carry the time the user decided them (demo6), the Orders page
     * says so, and a cancel asks for the cancel time, which reaches the stand-in with the cancel.
     */
    @Test
    public void cancelInAManualTimeAccountAsksForTheCancelTime() throws Exception {
        ListView list = demo6OrdersPage();
        StubWorld.Order order = orderAt(170.0);
        // The page shows this notice as a toast when it opens for demo6.
        assertEquals("Orders of this account need the time you decided them.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Row 0 is the only row, demo6's order.
        list.getChildAt(0).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 0, menu.getItemIdAtPosition(0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes asks for the cancel time, which starts at now.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.manual_order_time) != null);
        Dialog time = ShadowDialog.getLatestDialog();
        // now is taken just before confirming. The time dialog starts at now, so the sent time
        // must lie within 120_000 ms, two minutes, of it.
        long now = System.currentTimeMillis();
        ((androidx.appcompat.app.AlertDialog) time).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !order.working() && list.getCount() == 0);
        // A null cancel time fails the assert below.
        Long cancelTime = m_session.m_server.m_ordersTrades.manualCancelTime(order.m_id);
        assertTrue(String.valueOf(cancelTime), cancelTime != null && Math.abs(cancelTime - now) < 120_000);
    }

    /** demo6 logs in with a working AAPL order at 170 in DU6660006 and opens the Orders page; its list, once it shows the order. */
    private ListView demo6OrdersPage() throws Exception {
        m_session.close();
        // standIns gives a session with no login yet, so the order can be placed before demo6 logs
        // in and is there when the page first loads.
        m_session = AppSession.standIns();
        StubWorld world = m_session.m_server.world();
        world.place(new StubWorld.Order(world.nextId(), "DU6660006", 265598, 'B', 10, "LMT", 170.0, "DAY"));
        AppSession.logIn("demo6", "demo666");
        // Login finishes asynchronously, and the main activity is shown only after it is done.
        waitFor(() -> Client.instance().isLoginDone());
        // nextStarted is the intent that login started for RootContainerActivity. It becomes
        // m_main, which openLink needs.
        m_session.m_main = AppSession.show(cylerel.activity.main.RootContainerActivity.class, nextStarted());
        AppSession.openLink(m_session.m_main, "tws://ods");
        Activity orders = AppSession.show(OrdersTradesActivity.class, nextStarted());
        ListView list = orders.findViewById(R.id.live_orders_list);
        // Waits for one row, counted and laid out, before returning it.
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        return list;
    }

    /** The ticket's cancel slider in demo6's account asks for the cancel time, which reaches the stand-in with the cancel. */
    @Test
    public void cancelFromTheTicketInAManualTimeAccountSendsThePickedTime() throws Exception {
        ListView list = demo6OrdersPage();
        StubWorld.Order order = orderAt(170.0);
        // Tapping the row opens the order's ticket.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity ticket = AppSession.show(ticketType(), nextStarted());
        View cancel = ticket.findViewById(R.id.SliderCancel);
        waitFor(() -> cancel.isShown() && cancel.getWidth() > 0);
        swipe(cancel);
        // Checking for the manual_order_time view makes sure the wait ends only on the time
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.manual_order_time) != null);
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ticket-cancel-time");
        // The order still works while the time is asked, so nothing is sent before OK.
        assertTrue(order.working());
        long now = System.currentTimeMillis();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !order.working());
        assertEquals("Cancelled", order.m_status);
        Long cancelTime = m_session.m_server.m_ordersTrades.manualCancelTime(order.m_id);
        assertTrue(String.valueOf(cancelTime), cancelTime != null && Math.abs(cancelTime - now) < 120_000);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> ticketType() {
        // The same unchecked cast openTicket makes on the provider's class.
        return (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
    }

    @Test
    public void ordersOfOneContractAreCancelledTogether() throws Exception {
        // The Orders page for one contract, as the book trader's Orders opens it: demo1's AAPL order only.
        Intent intent = new cylerel.shared.orderstrades.OrdersTradesIntentBuilder(cylerel.shared.orderstrades.OrdersTradesPageType.ORDERS)
                .conIdEx("265598@SMART").openInRoot(false).transparent(true).build(m_session.m_main);
        // The intent built for one contract limits the page to orders of 265598 on SMART, so only
        // the AAPL row loads.
        Activity orders = AppSession.show(OrdersTradesActivity.class, intent);
        ListView list = orders.findViewById(R.id.live_orders_list);
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        assertTrue(texts(list).toString(), texts(list).toString().contains("AAPL") && !texts(list).toString().contains("MSFT"));
        orders.findViewById(R.id.configure).performClick();
        item(ShadowDialog.getLatestDialog(), "Cancel all orders").performClick();
        // Dialog 31 asks first; Yes cancels the contract's orders at the stand-in and leaves the others.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !orderAt(150).working() && list.getCount() == 0);
        assertEquals("Cancelled", orderAt(150).m_status);
        // The MSFT order at 450 stays working, because the cancel covers only this contract.
        assertTrue(orderAt(450).working());
        assertEquals(0, list.getCount());
    }

    /**
     * In an account that may invest recurringly and has no plan yet, the ticket of a stock offers
     * a recurring investment; a tap opens its page for the stock after SSO.
     */
    @Test
    public void ticketOffersARecurringInvestmentInAnEligibleAccount() throws Exception {
        m_session.close();
        m_session = AppSession.standIns();
        // The account is made eligible before logging in. The test then waits until the app's
        // manager reports eligibility before opening the ticket.
        m_session.m_server.world().recurringEligible().add("DU1234567");
        AppSession.logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        m_session.m_main = AppSession.show(cylerel.activity.main.RootContainerActivity.class, nextStarted());
        waitFor(() -> cylerel.shared.recurringinvestment.RecurringInvestmentManager.instance().isEligibleForRecurringInvestments());

        Activity ticket = openTicket(265598);
        View ad = ticket.findViewById(R.id.recurring_investment_ads);
        // Checks the ad's own visibility, since it is made visible once eligibility is known.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        assertTrue(texts(ad).toString(), texts(ad).contains("Invest in AAPL regularly: set up a recurring investment"));
        ad.performClick();
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = nextStarted()) != null);
        // The started page's data must name conid=265598.
        assertTrue(String.valueOf(page[0]), String.valueOf(page[0].getData()).contains("conid=265598"));
    }

    /**
     * In an account that trades parts of a share (cash1), the quantity's unit switches to the
     * pounds of a London stock quoted in pence, which warns first (165); the order by amount asks
     * first (164), and Continue sends the amount, which fills for the shares it buys.
     */
    @Test
    public void anOrderByAmountFillsForTheSharesItBuys() throws Exception {
        m_session.close();
        m_session = new AppSession("cash1", "cash111");
        // Conid 3330001 is opened once contract details show its last price of 72.50.
        Activity ticket = openTicket(3330001, "72.50");
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(quantity.getText().toString()));
        // The quantity's drop-down opens the unit dialog, where the cash unit is picked.
        ticket.findViewById(R.id.qty_drop_down).performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        units.findViewById(R.id.wheel_unit_cash).performClick();
        // A showing dialog other than the unit dialog means the unit change brought its warning.
        waitFor(() -> ShadowDialog.getLatestDialog() != units && ShadowDialog.getLatestDialog().isShowing());
        String warning = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(warning, warning.contains("cash quantity is in GBP; the contract's prices are 100 times"));
        ShadowDialog.getLatestDialog().dismiss();
        // Both dialogs are closed, so the typing and swipe act on the ticket.
        units.dismiss();

        // With the cash unit picked, 100 is now an amount in GBP, not shares.
        type(quantity, "100");
        Screens.save(ticket, "ticket-cash");
        swipe(ticket.findViewById(R.id.SliderTransmit));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        String ask = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(ask, ask.contains("cash amount in GBP"));
        // Nothing reaches the world before Continue.
        assertEquals(null, orderOf(3330001));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> orderOf(3330001) != null);
        StubWorld.Order order = orderOf(3330001);
        // The amount is sent as the cash quantity, exactly 100.
        assertEquals(100, order.m_cashQuantity, 0);
        // 100 pounds at 72.60 pence buy 137.7410 shares
        assertEquals(137.741, order.m_quantity, 0);
        // The test expects this order to be Filled, not left working.
        assertEquals("Filled", order.m_status);
    }

    /** preset1's market order TIF preset is one no stock takes: the new order's ticket says so (124). */
    @Test
    public void invalidPresetsShowTheirErrorWhenTheTicketOpens() throws Exception {
        m_session.close();
        m_session = new AppSession("preset1", "preset111");
        // Only opening the ticket is needed here: the presets are checked as it opens.
        openTicket(265598);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cylerel.shared.activity.orders.InvalidPresetsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's text must name the preset, its order type and the contract.
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(text, text.contains("Your preset time in force OPG for market orders is not valid for AAPL"));
    }

    /**
     * preset1's Trading presets from the ticket's menu show the contract's presets; a buy price cap
     * saved there reaches the stand-in and restarts the unchanged ticket (target/screens/trading-presets.png).
     */
    @Test
    public void tradingPresetsSaveAPriceCapAndRestartTheTicket() throws Exception {
        m_session.close();
        m_session = AppSession.standIns();
        // The feature is allowed for preset1 before that user logs in.
        m_session.m_server.world().allowedFeatures("preset1", "trading_settings");
        AppSession.logIn("preset1", "preset111");
        waitFor(() -> Client.instance().isLoginDone());
        m_session.m_main = AppSession.show(cylerel.activity.main.RootContainerActivity.class, nextStarted());
        Activity ticket = openTicket(265598);
        // The invalid-presets dialog comes first and is dismissed, so the menu's dialog becomes
        // the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cylerel.shared.activity.orders.InvalidPresetsDialog);
        ShadowDialog.getLatestDialog().dismiss();
        View dots = ticket.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> "100".equals(((EditText) ticket.findViewById(R.id.qty_editor)).getText().toString()) && dots.isShown());
        dots.performClick();
        item(ShadowDialog.getLatestDialog(), "Trading presets").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(ticket).getNextStartedActivityForResult();
        // The request names the contract as conid@exchange, starting with "265598@".
        assertTrue(request.intent.getStringExtra("cylerel.activity.conidExchange").startsWith("265598@"));
        cylerel.activity.trades.TradingSettingsActivity settings = AppSession.show(cylerel.activity.trades.TradingSettingsActivity.class, request.intent);
        View root = settings.getWindow().getDecorView();
        // The page has loaded once the account's presets heading shows.
        waitFor(() -> texts(root).contains("DU3330013 presets"));
        assertTrue(texts(root).toString(), texts(root).stream().anyMatch(t -> t.startsWith("Your preset time in force OPG")));
        // The first EditText in depth-first order is taken as the buy price cap.
        EditText priceCap = (EditText) textViews(root).stream().filter(v -> v instanceof EditText).findFirst().get();
        priceCap.setText("195.5");
        Screens.save(settings, "trading-presets");
        ((View) textViews(root).stream().filter(v -> ((TextView) v).getText().toString().equals("Save")).findFirst().get()).performClick();
        // A result code of RESULT_OK means Save has finished.
        waitFor(() -> org.robolectric.Shadows.shadowOf(settings).getResultCode() == Activity.RESULT_OK);
        // Hands the settings' result to the ticket for its request. The unchanged ticket then
        // finishes and starts its own class again.
        AppSession.returnResult(ticket, request.intent, settings);
        assertTrue(ticket.isFinishing());
        assertEquals(ticket.getClass().getName(), nextStarted().getComponent().getClassName());
        // the stand-in keeps the preset: the page shows it again
        cylerel.activity.trades.TradingSettingsActivity again = AppSession.show(cylerel.activity.trades.TradingSettingsActivity.class, request.intent);
        // A fresh page from the same request reads the value back, which shows the world kept the
        // saved cap.
        waitFor(() -> textViews(again.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof EditText && ((EditText) v).getText().toString().equals("195.5")));
        assertTrue(textViews(again.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof EditText && ((EditText) v).getText().toString().equals("195.5")));
    }

    private StubWorld.Order orderOf(int conid) {
        // Returns the first order with the conid in the world's iteration order, or null.
        for (StubWorld.Order order : m_session.m_server.world().orders().values()) {
            if (order.m_conid == conid) {
                return order;
            }
        }
        return null;
    }

    /** The text views under the view. */
    private static List<View> textViews(View view) {
        // Like buttons, but it collects every TextView, so Buttons, EditTexts and CheckBoxes are
        // included.
        List<View> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(textViews(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
