package cylerel.app;

import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import control.AllowedFeatures;
import control.Control;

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

import stubs.StubWorld;

/**
 * OCA groups from the ticket: the ticket's OCA row starts a group of the order, the OCA screen
 * (target/screens/oca-group.png) adds a second order through the contract search and the
 * ticket, Done stages it into the ticket, and the transmitted order goes to the stand-in as one
 * group, whose post-trade screen lists both orders (target/screens/post-trade-oca-group.png); a
 * fill of one cancels the other at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class OcaGroupTest {
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession();
        Control.instance().allowedFeatures(new AllowedFeatures("post_trade"));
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

    @Test
    public void aGroupOfTwoOrdersIsPlacedAsOneAndAFillCancelsTheOther() throws Exception {
        Activity details = ContractDetailsTest.open(265598);
        waitFor(() -> texts(details.findViewById(R.id.pricePanel)).contains("190.00"));
        details.findViewById(R.id.buy_button).performClick();
        Activity ticket = AppSession.show(ticketType(), nextStarted());
        fill(ticket, "10", "185.5");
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
        fill(child, "10", "195");
        OrderTicketTest.swipe(child.findViewById(R.id.SliderTransmit));
        waitFor(child::isFinishing);

        // back on the OCA screen, Done stages the group into the first ticket
        AppSession.leave(oca);
        Activity group = AppSession.show(OneCancelsAnotherOrderActivity.class, ocaIntent);
        View done = group.findViewById(R.id.btnDone);
        waitFor(() -> done.isEnabled() && done.getWidth() > 0);
        Screens.save(group, "oca-group");
        done.performClick();
        assertTrue(group.isFinishing());
        shadowOf(ticket).receiveResult(ocaIntent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        View staged = ticket.findViewById(R.id.oca_list_panel);
        waitFor(() -> staged.isShown() && ((android.view.ViewGroup) staged).getChildCount() == 1);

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
}
