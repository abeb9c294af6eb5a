package cylerel.app;

import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;


import cylerel.activity.orders.PostTradeExperienceActivity;
import cylerel.activity.orders.oca.OneCancelsAnotherOrderActivity;
import cylerel.activity.selectcontract.QueryContractActivity;
import cylerel.shared.R;
import cylerel.shared.interfaces.SharedFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

/**
 * OCA groups from the ticket: the ticket's OCA row starts a group of the order, the OCA screen
 * (target/screens/oca-group.png) adds a second order through the contract search and the
 * ticket, Done stages it into the ticket, and the transmitted order goes to the stand-in as one
 * group, whose post-trade screen lists both orders (target/screens/post-trade-oca-group.png); a
 * fill of one cancels the other at the stand-in. Leaving the OCA screen with changes and discarding
 * a child there ask first (dialogs 215, 214); the ticket's Discard of the staged group too (216),
 * and an order with no account asks for one before a group (209). A group set to
 * reduce the other orders reaches the stand-in so, and the ticket that modifies one of its orders
 * lists the others (target/screens/ticket-oca-pending.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class OcaGroupTest {
    private AppSession m_session;

    @org.junit.Rule
    public final org.junit.rules.TestName m_test = new org.junit.rules.TestName();

    @Before
    public void logIn() throws Exception {
        // the advisor demo7 for its test, else demo1
        m_session = m_test.getMethodName().startsWith("anAdvisors") ? new AppSession("demo7", "demo777", "post_trade") : new AppSession("demo1", "demo123", "post_trade");
        cylerel.shared.msg.Suppressible.setDialogHidden(25);
        // The OCA screen's add row sets its labels' widths on each layout, which asks for another
        // layout: frames wait for the clock, as on a device, instead of running all at once.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void logOut() throws Exception {
        m_session.close();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> ticketType() {
        return (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
    }

    /** Types the quantity and limit into the ticket once it shows its rules' defaults. */
    private static void fill(Activity ticket, String quantity, String limit) {
        EditText qty = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(qty.getText().toString()));
        for (Object[] field : new Object[][] {{R.id.qty_editor, quantity}, {R.id.lmt_editor, limit}}) {
            EditText text = ticket.findViewById((Integer) field[0]);
            text.requestFocus();
            text.setText((String) field[1]);
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    private StubWorld.Order orderAt(double limit) {
        for (StubWorld.Order order : m_session.m_server.world().orders().values()) {
            if (order.m_limitPrice != null && order.m_limitPrice == limit) {
                return order;
            }
        }
        return null;
    }

    /**
     * Buys the quantity of AAPL at 185.5 from contract details' ticket, starts an OCA group of it,
     * adds a sell of 10 at the limit through the OCA screen's Sell, the search and the child's
     * ticket, and shows the OCA screen again: the ticket, the OCA screen's intent and the screen.
     */
    private static Object[] startGroupWithASell(String quantity, String sellLimit) {
        Activity details = ContractDetailsTest.open(265598);
        waitFor(() -> texts(details.findViewById(R.id.pricePanel)).contains("190.00"));
        details.findViewById(R.id.buy_button).performClick();
        Activity ticket = AppSession.show(ticketType(), nextStarted());
        fill(ticket, quantity, "185.5");
        View start = ticket.findViewById(R.id.start_oca_button);
        waitFor(start::isShown);
        start.performClick();

        // the OCA screen lists the ticket's order; Sell adds one through the search
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        Intent ocaIntent = started[0];
        assertEquals(OneCancelsAnotherOrderActivity.class.getName(), ocaIntent.getComponent().getClassName());
        Activity oca = AppSession.show(OneCancelsAnotherOrderActivity.class, ocaIntent);
        waitFor(() -> oca.findViewById(R.id.tvSell) != null && oca.findViewById(R.id.tvSell).isShown());
        oca.findViewById(R.id.tvSell).performClick();
        QueryContractActivity search = AppSession.show(QueryContractActivity.class, nextStarted());
        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("AAPL");
        RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
        waitFor(() -> texts(results).stream().anyMatch(t -> t.startsWith("AAPL")));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        // the second order's ticket saves it into the group
        Intent childIntent = nextStarted();
        assertTrue(childIntent.getStringExtra("cylerel.act.order.oca_group_id") != null);
        Activity child = AppSession.show(ticketType(), childIntent);
        fill(child, "10", sellLimit);
        OrderTicketTest.swipe(child.findViewById(R.id.SliderTransmit));
        waitFor(child::isFinishing);

        AppSession.leave(oca);
        return new Object[] {ticket, ocaIntent, showGroup(ocaIntent, sellLimit)};
    }

    /** The OCA screen, once it lists the sell at the limit. */
    private static Activity showGroup(Intent ocaIntent, String sellLimit) {
        Activity group = AppSession.show(OneCancelsAnotherOrderActivity.class, ocaIntent);
        waitFor(() -> texts(group.findViewById(R.id.recycler)).stream().anyMatch(t -> t.toUpperCase().contains("SELL 10") && t.contains(sellLimit)));
        return group;
    }

    /** Done on the OCA screen (of startGroupWithASell) stages the group and hands the result to the ticket. */
    private static void done(Object[] started) {
        Activity ticket = (Activity) started[0];
        Activity group = (Activity) started[2];
        View done = group.findViewById(R.id.btnDone);
        waitFor(() -> done.isEnabled() && done.getWidth() > 0);
        done.performClick();
        assertTrue(group.isFinishing());
        shadowOf(ticket).receiveResult((Intent) started[1], shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
    }

    /** Taps the button of the shown dialog fragment (tvOk or tvCancel). */
    private static void answer(int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The alert dialog that the ticket just showed (with frames paused, its fragment transaction runs when asked). */
    private static AlertDialog shownAlert(Activity ticket) {
        ((androidx.fragment.app.FragmentActivity) ticket).getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The row of the OCA screen's list that shows the text. */
    private static View row(Activity group, String text) {
        RecyclerView list = group.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void editingAChildReopensItsOwnValues() throws Exception {
        Object[] started = startGroupWithASell("10", "195");
        Activity group = (Activity) started[2];
        row(group, "195").findViewById(R.id.ivEdit).performClick();
        Intent[] edit = new Intent[1];
        waitFor(() -> (edit[0] = nextStarted()) != null);
        Activity child = AppSession.show(ticketType(), edit[0]);
        EditText qty = child.findViewById(R.id.qty_editor);
        EditText limit = child.findViewById(R.id.lmt_editor);
        // once the rules are in (the form shows the child's saved values before them too)
        cylerel.activity.orders.OrderEditFragment ticket = (cylerel.activity.orders.OrderEditFragment)
                ((androidx.fragment.app.FragmentActivity) child).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof cylerel.activity.orders.OrderEditFragment).findFirst().get();
        waitFor(() -> ticket.getSubscription().orderRules() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the child's own 10 shares, not the rules' defaults (100 at 189.95)
        assertEquals("10", qty.getText().toString());
        assertFalse(limit.getText().toString().contains("189.95"));

        // saving a new quantity replaces the child: the group lists the sell of 7 once
        qty.requestFocus();
        qty.setText("7");
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        OrderTicketTest.swipe(child.findViewById(R.id.SliderTransmit));
        waitFor(child::isFinishing);
        AppSession.leave(group);
        Activity again = AppSession.show(OneCancelsAnotherOrderActivity.class, (Intent) started[1]);
        RecyclerView list = again.findViewById(R.id.recycler);
        waitFor(() -> texts(list).stream().anyMatch(t -> t.toUpperCase().contains("SELL 7")));
        assertEquals(texts(list).toString(), 1, texts(list).stream().filter(t -> t.toUpperCase().contains("SELL 7")).count());
        assertFalse(texts(list).toString(), texts(list).stream().anyMatch(t -> t.toUpperCase().contains("SELL 10")));
    }

    /** The staged order's side word stands out from the row (target/screens/ticket-oca-staged.png); the row's label keeps one line (ticket-oca.png). */
    @Test
    public void theTicketListsTheStagedGroupAfterDoneAndItsDiscardDropsIt() throws Exception {
        Object[] started = startGroupWithASell("10", "195");
        done(started);
        Activity ticket = (Activity) started[0];
        android.view.ViewGroup list = ticket.findViewById(R.id.oca_list_panel);
        waitFor(() -> texts(list).stream().anyMatch(t -> t.contains("195")));
        assertTrue(texts(list).toString(), texts(list).stream().anyMatch(t -> t.contains("195")));
        View row = ticket.findViewById(R.id.oca_container);
        showInTheForm(ticket, row);
        Screens.save(ticket, "ticket-oca-staged");
        android.text.Spanned sell = (android.text.Spanned) ((android.widget.TextView) list.findViewById(R.id.tvLabelSecondary)).getText();
        android.text.style.ForegroundColorSpan[] side = sell.getSpans(0, sell.length(), android.text.style.ForegroundColorSpan.class);
        assertTrue(sell.toString(), side.length == 1 && contrast(side[0].getForegroundColor(), android.graphics.Color.WHITE) >= 4.5);

        // the OCA row's Discard asks first (dialog 216), then the ticket has no group
        row.findViewById(R.id.cancel_button).performClick();
        shownAlert(ticket).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View start = row.findViewById(R.id.start_oca_button);
        waitFor(() -> list.getChildCount() == 0 && start.isShown());
        assertEquals(0, list.getChildCount());
        assertTrue(start.isShown());
        showInTheForm(ticket, row);
        Screens.save(ticket, "ticket-oca");
        assertEquals(1, ((android.widget.TextView) row.findViewById(R.id.RowLabel)).getLineCount());
    }

    /** Scrolls the ticket's form so that the view shows at its top. */
    private static void showInTheForm(Activity ticket, View view) {
        View form = ticket.findViewById(R.id.oe_scroll);
        // the frames that lay out what changed come with the clock
        waitFor(() -> !form.isLayoutRequested() && !view.isLayoutRequested());
        int top = 0;
        for (View v = view; v != form; v = (View) v.getParent()) {
            top += v.getTop();
        }
        form.scrollTo(0, top);
    }

    /** The contrast ratio of two colours (WCAG): 1 for the same, 21 for black on white. */
    private static double contrast(int a, int b) {
        double la = android.graphics.Color.luminance(a) + 0.05;
        double lb = android.graphics.Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    public void anAdvisorsOrderAsksForAnAccountBeforeItsGroup() throws Exception {
        // the rules allow only the client's account and name no default: the ticket has no account
        Activity ticket = OrderTicketTest.openTicket(265598);
        View start = ticket.findViewById(R.id.start_oca_button);
        waitFor(start::isShown);
        start.performClick();
        // dialog 209, and no OCA screen
        assertTrue(texts(shownAlert(ticket).getWindow().getDecorView()).contains("You must specify an account"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void theGroupTypesInfoSheetsAndTheFaqOpen() throws Exception {
        Object[] started = startGroupWithASell("10", "195");
        Activity group = (Activity) started[2];
        waitFor(() -> group.findViewById(R.id.ivOnFill) != null && group.findViewById(R.id.ivOnFill).isShown());
        androidx.fragment.app.FragmentManager sheets = ((OneCancelsAnotherOrderActivity) group).fragment().getChildFragmentManager();
        group.findViewById(R.id.ivOnFill).performClick();
        waitFor(() -> sheets.findFragmentByTag("FyiBottomSheet") != null);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) sheets.findFragmentByTag("FyiBottomSheet");
        waitFor(() -> sheet.getDialog() != null && texts(sheet.getDialog().getWindow().getDecorView()).contains("On fill"));
        assertTrue(texts(sheet.getDialog().getWindow().getDecorView()).contains("On fill"));

        // the menu's About OCA orders opens the FAQ's OCA page
        for (cylerel.shared.activity.configmenu.PageConfigContext item : ((OneCancelsAnotherOrderActivity) group).configItemsList()) {
            item.action().run();
        }
        Intent faq = nextStarted();
        assertEquals(cylerel.activity.melneno.restapiwebapp.faq.FAQWebAppActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("oca_mobile", ((cylerel.shared.web.RestWebAppDataHolder) faq.getParcelableExtra("cylerel.activity.webapp.url.data")).relUrl());
    }

    @Test
    public void aGroupOfTwoOrdersIsPlacedAsOneAndAFillCancelsTheOther() throws Exception {
        Object[] started = startGroupWithASell("10", "195");
        Screens.save((Activity) started[2], "oca-group");
        done(started);
        Activity ticket = (Activity) started[0];

        OrderTicketTest.swipe(ticket.findViewById(R.id.SliderTransmit));
        Intent[] confirmation = new Intent[1];
        waitFor(() -> (confirmation[0] = nextStarted()) != null);
        StubWorld.Order buy = orderAt(185.5);
        StubWorld.Order sellOrder = orderAt(195);
        assertTrue(buy.working() && sellOrder.working());
        assertEquals(buy.m_ocaGroup, sellOrder.m_ocaGroup);
        assertEquals(buy.m_ocaGroup, confirmation[0].getStringExtra("cylerel.act.order.oca_group_id"));

        Activity postTrade = AppSession.show(PostTradeExperienceActivity.class, confirmation[0]);
        View root = postTrade.getWindow().getDecorView();
        waitFor(() -> texts(root).stream().anyMatch(t -> t.contains("Sell 10 AAPL NASDAQ LMT 195.00")));
        Screens.save(postTrade, "post-trade-oca-group");
        assertTrue(texts(root).toString(), texts(root).contains("Your OCA order has been received."));

        m_session.m_server.world().setPrice(265598, 185.0);
        waitFor(() -> "Cancelled".equals(sellOrder.m_status));
        assertEquals("Filled", buy.m_status);
        assertEquals("Cancelled", sellOrder.m_status);
    }

    @Test
    public void leavingWithChangesAndDiscardingAskFirst() throws Exception {
        Object[] started = startGroupWithASell("10", "195");
        Activity group = (Activity) started[2];
        androidx.activity.OnBackPressedDispatcher back = ((androidx.activity.ComponentActivity) group).getOnBackPressedDispatcher();

        // leaving with an unsaved order asks first (dialog 215); Cancel stays
        back.onBackPressed();
        answer(R.id.tvCancel);
        assertFalse(group.isFinishing());
        // the child's bin asks first (dialog 214); Discard drops it
        row(group, "195").findViewById(R.id.ivDelete).performClick();
        answer(R.id.tvOk);
        waitFor(() -> row(group, "195") == null);
        assertEquals(null, row(group, "195"));
        // with nothing changed, back leaves at once
        back.onBackPressed();
        assertTrue(group.isFinishing());
    }

    @Test
    public void aReducingGroupTakesTheFillOffTheOtherOrderThatTheModifyTicketLists() throws Exception {
        Object[] started = startGroupWithASell("4", "195");
        Activity group = (Activity) started[2];

        // with two orders the screen offers the group type: Reduce other orders, overfill protection on
        waitFor(() -> group.findViewById(R.id.spinner) != null);
        Spinner type = group.findViewById(R.id.spinner);
        type.setSelection(1);
        type.getOnItemSelectedListener().onItemSelected(type, type.getSelectedView(), 1, 1);
        waitFor(() -> group.findViewById(R.id.overfillProtection).isShown());
        assertTrue(group.findViewById(R.id.overfillProtection).isShown());
        done(started);

        OrderTicketTest.swipe(((Activity) started[0]).findViewById(R.id.SliderTransmit));
        Intent[] confirmation = new Intent[1];
        waitFor(() -> (confirmation[0] = nextStarted()) != null);
        StubWorld world = m_session.m_server.world();
        StubWorld.Order buy = orderAt(185.5);
        StubWorld.Order sellOrder = orderAt(195);
        assertEquals(buy.m_ocaGroup, sellOrder.m_ocaGroup);
        assertEquals("ReduceOnFillWBlock", world.ocaGroupTypeOf(buy.m_ocaGroup));

        // the post-trade screen's Modify opens the buy's ticket, which lists the group's other order
        Activity postTrade = AppSession.show(PostTradeExperienceActivity.class, confirmation[0]);
        View modify = postTrade.findViewById(R.id.order_action_modify);
        waitFor(modify::isShown);
        modify.performClick();
        Intent edit = nextStarted();
        assertEquals(buy.m_id, edit.getLongExtra("cylerel.act.order.orderId", 0));
        Activity modifyTicket = AppSession.show(ticketType(), edit);
        View pending = modifyTicket.findViewById(R.id.oca_pending_order_list_fragment_container);
        waitFor(() -> pending.isShown() && texts(pending).stream().anyMatch(t -> t.contains("195")));
        waitFor(() -> texts(pending).contains("On fill: Reduce other orders. Overfill protection: On"));
        Screens.save(modifyTicket, "ticket-oca-pending");
        assertTrue(texts(pending).toString(), texts(pending).contains("On fill: Reduce other orders. Overfill protection: On"));
        assertFalse(texts(pending).stream().anyMatch(t -> t.contains("185.5")));

        // the fill of the buy takes its 4 shares off the sell, which keeps working
        world.setPrice(265598, 185.0);
        waitFor(() -> "Filled".equals(buy.m_status) && sellOrder.m_quantity == 6);
        assertEquals(6, sellOrder.m_quantity, 0);
        assertTrue(sellOrder.working());
    }
}
