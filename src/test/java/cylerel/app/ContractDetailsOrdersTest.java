/*
 * Exercises the orders section of contract details in a Robolectric session backed by a stub
 * server. logIn opens a session and picks out the working order on conid 265598 in the stub world,
 * and logOut closes the session. Each test opens a contract details screen, and openOrderSheet
 * waits for the orders list, taps its first row and finds the order bottom sheet through
 * findSheet. The tests then press the sheet's buttons and check either the order's status in the
 * stub world or the intent the app started.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import cylerel.activity.contractdetails.ContractDetailsOrderBottomSheet;
import cylerel.activity.contractdetails2.ContractDetailsActivity2;
import cylerel.activity.contractdetails4.ContractDetailsActivity4;
import cylerel.shared.interfaces.SharedFactory;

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
 * The orders section of contract details: AAPL's page lists demo1's working order at the stand-in
 * (target/screens/contract-details-orders.png; the legacy screen's section:
 * contract-details-2-orders.png); a tap on it opens the order sheet, whose modify opens the ticket on the order
 * and whose cancel, once confirmed, cancels it at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContractDetailsOrdersTest {
    /**
     * Created fresh for each test by logIn; its m_server holds the stub world that the tests read
     * and place orders into.
     */
    private AppSession m_session;
    /**
     * The cancel test polls this same object's m_status, so it relies on the stub world updating
     * the order in place.
     */
    private StubWorld.Order m_order;

    @Before
    public void logIn() throws Exception {
        m_session = ContractDetails4Test.logInWithContractDetails4();
        // get() throws NoSuchElementException when conid 265598 has no working order, so every
        // test fails during setup rather than in its body.
        m_order = m_session.m_server.world().orders().values().stream()
                .filter(o -> o.m_conid == 265598 && o.working()).findFirst().get();
    }

    @After
    public void logOut() throws Exception {
        m_session.close();
    }

    /** Taps the order on AAPL's contract details, once the list shows the texts: the sheet that opens. */
    private ContractDetailsOrderBottomSheet openOrderSheet(FragmentActivity details, String... shown) {
        // findViewById can return null until the section is inflated, so the wait checks for the
        // view before it checks the row count.
        waitFor(() -> details.findViewById(R.id.orders_list) != null && ((ListView) details.findViewById(R.id.orders_list)).getCount() > 0);
        ListView list = details.findViewById(R.id.orders_list);
        // Matches by substring, so a short text such as "AAPL" is found inside a longer row text.
        java.util.function.Predicate<String> listed = text -> texts(list).stream().anyMatch(t -> t.contains(text));
        waitFor(() -> java.util.Arrays.stream(shown).allMatch(listed));
        // Repeats the condition after the wait so that a failure message lists the texts the rows
        // actually show.
        assertTrue(texts(list).toString(), java.util.Arrays.stream(shown).allMatch(listed));
        // Always taps row 0, whichever row matched, so with several orders the sheet belongs to
        // the first visible row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A one-element array because the lambda cannot assign a local variable; the wait needs
        // both the fragment and its view, which is created after the fragment is added.
        ContractDetailsOrderBottomSheet[] sheet = new ContractDetailsOrderBottomSheet[1];
        waitFor(() -> (sheet[0] = findSheet(details.getSupportFragmentManager().getFragments())) != null && sheet[0].getView() != null);
        return sheet[0];
    }

    /**
     * Searches depth-first through nested child managers and returns the first sheet found; it
     * skips children of fragments that are not added, whose child manager is not usable.
     */
    private static ContractDetailsOrderBottomSheet findSheet(java.util.List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof ContractDetailsOrderBottomSheet) {
                return (ContractDetailsOrderBottomSheet) fragment;
            }
            ContractDetailsOrderBottomSheet sheet = fragment.isAdded() ? findSheet(fragment.getChildFragmentManager().getFragments()) : null;
            if (sheet != null) {
                return sheet;
            }
        }
        // Null keeps the caller's waitFor polling until the sheet appears.
        return null;
    }

    @Test
    public void ordersSectionListsTheWorkingOrderAndCancelsIt() throws Exception {
        FragmentActivity details = ContractDetailsTest.open(265598);
        // Confirms that the class provider resolves contract details to ContractDetailsActivity4
        // in this configuration.
        assertEquals(ContractDetailsActivity4.class, details.getClass());
        ContractDetailsOrderBottomSheet sheet = openOrderSheet(details, "100 LMT 150.00 GTC", "See all");
        Screens.save(details, "contract-details-orders");

        // Cancel first shows a confirmation dialog; the order changes only after the positive
        // button is pressed.
        sheet.getView().findViewById(R.id.cancel_order).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The status changes asynchronously once the app's cancel reaches the stub server.
        waitFor(() -> "Cancelled".equals(m_order.m_status));
        assertEquals("Cancelled", m_order.m_status);
    }

    @Test
    public void modifyOpensTheTicketOnTheOrder() throws Exception {
        FragmentActivity details = ContractDetailsTest.open(265598);
        ContractDetailsOrderBottomSheet sheet = openOrderSheet(details, "100 LMT 150.00 GTC");
        sheet.getView().findViewById(R.id.modify_order).performClick();
        Intent ticket = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getOrderEditActivity().getName(), ticket.getComponent().getClassName());
        // The default of -1 makes the assertion fail if the extra is absent.
        assertEquals(m_order.m_id, ticket.getLongExtra("cylerel.act.order.orderId", -1));
    }

    /** A physically delivered future's order (PHYSICAL_DELIVERY) offers to modify its delivery intent, which opens that web app on the future. */
    @Test
    public void physicalDeliveryOrderOpensTheDeliveryIntentScreen() throws Exception {
        stubs.StubWorld world = m_session.m_server.world();
        // A buy of 1 LMT at 69.0 GTC, which the list renders as "1 LMT 69.00 GTC", the text
        // openOrderSheet waits for below.
        world.place(new stubs.StubWorld.Order(world.nextId(), "DU1234567", stubs.MarketDataService.DELIVERY_FUTURE_CONID, 'B', 1, "LMT", 69.0, "GTC"));
        FragmentActivity details = ContractDetailsTest.open(stubs.MarketDataService.DELIVERY_FUTURE_CONID);
        ContractDetailsOrderBottomSheet sheet = openOrderSheet(details, "1 LMT 69.00 GTC");
        // For this order the sheet's modify label reads MODIFY_INTENT rather than the plain modify
        // text.
        assertEquals(details.getString(R.string.MODIFY_INTENT), ((android.widget.TextView) sheet.getView().findViewById(R.id.modify_text)).getText().toString());
        sheet.getView().findViewById(R.id.modify_order).performClick();
        Intent screen = nextStarted();
        assertEquals(cylerel.activity.futuredelivery.DeliveryIntentActivity.class.getName(), screen.getComponent().getClassName());
        // The extra has the form conid@exchange, so only the conid and the '@' are checked.
        assertTrue(screen.getStringExtra("cylerel.activity.conidExchange").startsWith(stubs.MarketDataService.DELIVERY_FUTURE_CONID + "@"));
        FragmentActivity intent = AppSession.show(cylerel.activity.futuredelivery.DeliveryIntentActivity.class, screen);
        String url = WebAppsTest.loadedUrl(intent.getWindow().getDecorView());
        // %40 is the URL encoding of '@', so conidex carries the same conid@exchange value.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/physical_delivery?conidex=" + stubs.MarketDataService.DELIVERY_FUTURE_CONID + "%40"));
        assertTrue(url, WebAppsTest.fetch(url).contains("<p>CL "));
        Screens.save(intent, "delivery-intent");
    }

    @Test
    public void legacyContractDetailsListTheOrdersToo() throws Exception {
        // Builds the same extra that ContractDetailsTest.open builds, but targets
        // ContractDetailsActivity2 directly instead of going through the class provider.
        Intent intent = new Intent(m_session.m_main, ContractDetailsActivity2.class).putExtra("cylerel.contractdetails.data",
                new cylerel.shared.activity.selectcontract.ContractSelectedParcelable(new amc.persistent.QuotePersistentItem(new contract.ConidEx("265598@SMART"))));
        ContractDetailsActivity2 details = AppSession.show(ContractDetailsActivity2.class, intent);
        // the section's title counts the live orders of all; a tap on it shows the list
        android.view.ViewGroup sections = details.findViewById(R.id.sections);
        waitFor(() -> texts(sections).contains("1 / 1"));
        assertTrue(texts(sections).toString(), texts(sections).contains("1 / 1"));
        android.view.View orders = null;
        for (int i = 0; i < sections.getChildCount(); i++) {
            // If several sections contain "Orders", the last one found is used.
            if (texts(sections.getChildAt(i)).contains("Orders")) {
                orders = sections.getChildAt(i);
            }
        }
        assertNotNull(texts(sections).toString(), orders);
        // The list is absent or hidden before the tap, so the sheet that opens afterwards shows
        // the tap expanded the section.
        assertTrue(details.findViewById(R.id.orders_list) == null || !details.findViewById(R.id.orders_list).isShown());
        orders.performClick();
        assertNotNull(openOrderSheet(details, "AAPL"));
        Screens.save(details, "contract-details-2-orders");
    }
}
