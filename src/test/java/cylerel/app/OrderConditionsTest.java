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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import cylerel.activity.orders.orderconditions.OrderConditionsActivity;
import cylerel.shared.R;
import cylerel.shared.persistent.OrderEntryIntro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

/**
 * Order conditions from the ticket: the conditions row opens the conditions screen, where the user
 * adds a price condition of the contract (a second one joined by "or"), which the row lists
 * (target/screens/ticket-conditions.png) and discards; the order is sent with its conditions, which
 * the stand-in keeps and acts on when the world's price meets them. The ticket's intro banner
 * introduces both features until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class OrderConditionsTest {
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession();
    }

    @After
    public void logOut() throws Exception {
        m_session.close();
    }

    /**
     * Taps the row's button; on the conditions screen it opens (target/screens/order-conditions.png)
     * adds a price condition of the order's contract, joined by the logical operator when there
     * are conditions already, and goes back with it to the ticket.
     */
    private static void addCondition(Activity ticket, View button, String logic, String operator, String price) throws Exception {
        button.performClick();
        Intent request = nextStarted();
        OrderConditionsActivity screen = AppSession.show(OrderConditionsActivity.class, request);
        Spinner type = screen.findViewById(R.id.condition_type);
        assertEquals("Price", type.getSelectedItem());
        assertEquals("265598@SMART", ((EditText) screen.findViewById(R.id.condition_contract)).getText().toString());
        Spinner join = screen.findViewById(R.id.condition_logic);
        assertEquals(logic != null, join.isShown());
        if (logic != null) {
            join.setSelection(logic.equals("Or") ? 1 : 0);
        }
        ((EditText) screen.findViewById(R.id.condition_operator)).setText(operator);
        ((EditText) screen.findViewById(R.id.condition_value)).setText(price);
        Screens.save(screen, "order-conditions");
        screen.findViewById(R.id.condition_add).performClick();
        assertTrue(screen.isFinishing());
        AppSession.returnResult(ticket, request, screen);
        AppSession.leave(screen);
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

    /** Picks the order type from the ticket's order type drop-down. */
    private static void pickOrderType(Activity ticket, String type) {
        ticket.findViewById(R.id.order_type_drop_down).performClick();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (type.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(type + " is not offered");
    }

    /**
     * Alone, each intro opens its own feature: OCA's for a stop order, which takes no conditions,
     * and then, with the OCA intro closed by that tap, the conditions' for a limit order.
     */
    @Test
    public void eachIntroAloneOpensItsOwnFeature() throws Exception {
        Activity ticket = openTicket();
        View intro = ticket.findViewById(R.id.order_entry_intro);
        waitFor(intro::isShown);
        pickOrderType(ticket, "STP");
        waitFor(() -> texts(intro).contains(ticket.getString(R.string.INTRODUCING_OCA)));
        intro.performClick();
        Intent started = nextStarted();
        assertTrue(String.valueOf(started), started == null || !OrderConditionsActivity.class.getName().equals(started.getComponent().getClassName()));
        assertFalse(OrderEntryIntro.OCA.canBeShown());

        pickOrderType(ticket, "LMT");
        waitFor(() -> intro.isShown() && texts(intro).contains(ticket.getString(R.string.INTRODUCING_CONDITIONS)));
        while (nextStarted() != null) {
            // what the OCA intro's tap started meanwhile
        }
        intro.performClick();
        assertEquals(OrderConditionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aConditionalOrderWaitsAtTheStandInUntilThePriceMeetsItsCondition() throws Exception {
        Activity ticket = openTicket();
        View row = ticket.findViewById(R.id.order_conditions_container);
        waitFor(() -> row.isShown() && row.findViewById(R.id.add_button).isShown());

        addCondition(ticket, row.findViewById(R.id.add_button), null, "<=", "185");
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

        addCondition(ticket, row.findViewById(R.id.add_button), null, "<=", "185");
        waitFor(() -> list.getChildCount() > 0);
        // the edit button adds a second condition: or the price at or above 195
        addCondition(ticket, row.findViewById(R.id.edit_button), "Or", ">=", "195");
        waitFor(() -> texts(list).toString().contains("Or "));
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
        org.json.JSONArray conditions = world.orderConditions().get(order.m_id).getJSONArray("conditionList");
        assertEquals(185.0, conditions.getJSONObject(0).getJSONObject("param").getDouble("price"), 0);
        assertEquals("or", conditions.getJSONObject(1).getString("logicalOperator"));
        assertEquals(195.0, conditions.getJSONObject(1).getJSONObject("param").getDouble("price"), 0);

        world.setPrice(265598, 186.0);
        assertEquals("PreSubmitted", order.m_status);
        world.setPrice(265598, 185.0);
        assertEquals("Filled", order.m_status);
        assertEquals(185.05, order.m_avgPrice, 1e-9);
    }
}
