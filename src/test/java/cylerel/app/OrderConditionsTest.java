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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cylerel.activity.orders.orderconditions.OrderConditionsActivity;
import cylerel.shared.R;
import cylerel.shared.persistent.OrderEntryIntro;
import cylerel.shared.util.ActivityRequestCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

/**
 * Order conditions from the ticket: the conditions row opens the conditions screen, whose result
 * (the conditions editor itself is not part of this program, so the test hands back what it
 * returns) the row lists (target/screens/ticket-conditions.png) and discards; the order is sent
 * with its condition, which the stand-in keeps and acts on when the world's price meets it. The
 * ticket's intro banner introduces both features until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class OrderConditionsTest {
    /** Submit if AAPL's last price is at or below 185. */
    private static final String PRICE_AT_MOST_185 = "{\"orderConditions\":{\"isCancelOrder\":false,\"allowOutsideTradingHours\":false,"
            + "\"conditionList\":[{\"conditionType\":\"price\",\"param\":{\"conidEx\":\"265598@NASDAQ\",\"price\":185.0,\"triggerMethodId\":\"0\",\"valueOp\":\"<=\"}}]}}";

    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession();
    }

    @After
    public void logOut() throws Exception {
        m_session.close();
    }

    /** Taps the row's button; the conditions screen opens, and hands back the conditions. */
    private static void addConditions(Activity ticket, View row) {
        row.findViewById(R.id.add_button).performClick();
        Intent screen = nextStarted();
        assertEquals(OrderConditionsActivity.class.getName(), screen.getComponent().getClassName());
        Intent result = new Intent().putExtra("cylerel.act.order.orderData.conditions.json", PRICE_AT_MOST_185)
                .putExtra("cylerel.act.order.orderData.conditions.wasModified", true);
        shadowOf(ticket).receiveResult(screen, ActivityRequestCodes.ORDER_CONDITIONS, result);
    }

    /** AAPL's ticket from contract details' Buy button, once it shows the rules' defaults. */
    private static Activity openTicket() {
        Activity ticket = OrderTicketTest.openTicket(265598);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        waitFor(() -> "100".equals(quantity.getText().toString()));
        return ticket;
    }

    @Test
    public void theIntroBannerIntroducesOcaAndConditionsUntilClosed() throws Exception {
        Activity ticket = openTicket();
        View intro = ticket.findViewById(R.id.order_entry_intro);
        waitFor(intro::isShown);
        assertTrue(texts(intro).toString(), texts(intro).contains("Introducing OCA groups and order conditions"));
        intro.findViewById(R.id.ivClose).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertFalse(OrderEntryIntro.OCA.canBeShown());
        assertFalse(OrderEntryIntro.CONDITIONAL_ORDERS.canBeShown());
    }

    @Test
    public void aConditionalOrderWaitsAtTheStandInUntilThePriceMeetsItsCondition() throws Exception {
        Activity ticket = openTicket();
        View row = ticket.findViewById(R.id.order_conditions_container);
        waitFor(() -> row.isShown() && row.findViewById(R.id.add_button).isShown());

        addConditions(ticket, row);
        ViewGroup list = row.findViewById(R.id.conditions_list_panel);
        waitFor(() -> list.isShown() && list.getChildCount() > 0);
        Screens.save(ticket, "ticket-conditions");
        assertTrue(texts(row).toString(), texts(row).contains("Submit if…"));

        // discarding asks first (dialog 208), then the row has no conditions
        row.findViewById(R.id.cancel_button).performClick();
        android.app.Dialog[] discard = new android.app.Dialog[1];
        waitFor(() -> (discard[0] = OrderTicketTest.shownWith(ticket.getString(R.string.DISCARD_ATTACHED_ORDER_CONDITIONS))) != null);
        ((androidx.appcompat.app.AlertDialog) discard[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 0 && row.findViewById(R.id.add_button).isShown());

        addConditions(ticket, row);
        waitFor(() -> list.getChildCount() > 0);
        for (Object[] field : new Object[][] {{R.id.qty_editor, "10"}, {R.id.lmt_editor, "200"}}) {
            EditText text = ticket.findViewById((Integer) field[0]);
            text.requestFocus();
            text.setText((String) field[1]);
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        OrderTicketTest.swipe(ticket.findViewById(R.id.SliderTransmit));
        StubWorld world = m_session.m_server.world();
        StubWorld.Order[] sent = new StubWorld.Order[1];
        waitFor(() -> (sent[0] = world.orders().values().stream().filter(o -> Double.valueOf(200).equals(o.m_limitPrice)).findFirst().orElse(null)) != null);
        StubWorld.Order order = sent[0];
        // marketable at once, but held by its condition
        assertEquals("PreSubmitted", order.m_status);
        assertEquals(185.0, world.orderConditions().get(order.m_id).getJSONArray("conditionList").getJSONObject(0)
                .getJSONObject("param").getDouble("price"), 0);

        world.setPrice(265598, 186.0);
        assertEquals("PreSubmitted", order.m_status);
        world.setPrice(265598, 185.0);
        assertEquals("Filled", order.m_status);
        assertEquals(185.05, order.m_avgPrice, 1e-9);
    }
}
