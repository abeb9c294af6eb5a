/*
 * Tests the app's portfolio page under Robolectric against a stub trading server. Each test builds
 * an AppSession logged in to that server, reaches the page through the navigation drawer's All
 * Balances row, and checks view texts against the server's StubWorld. Tests change that world
 * directly (placing, cancelling, repricing) or through the UI (order ticket, config menu,
 * editors). They then poll with waitFor until the views catch up. Private helpers find rows, tabs
 * and texts by walking the view tree. Some tests close the default session and open one with
 * another user or feature flag, and the @After method closes whichever session the field then
 * holds.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cylerel.activity.converter.ConverterActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import cylerel.activity.portfolio.PortfolioContainerFragment;
import cylerel.activity.portfolio.PortfolioPages;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubWorld;

/**
 * The portfolio page, reached from the drawer's All Balances: its positions tab lists demo1's
 * positions from the stand-in with their position and P&L columns (saved to
 * target/screens/portfolio.png), follows the stand-in's fills (one from the order ticket) and
 * prices, and its rows open the contract's details; the drawer's totals include the positions, the
 * config menu's header actions open their pages, the tabs editor and the chosen tab persist.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class PortfolioTest {
    /**
     * Account that owns demo1's positions and orders in StubWorld; used for the order placed by
     * hand, the working-order lookup and the empty-positions check after close-all.
     */
    private static final String ACCOUNT = "DU1234567";
    /**
     * Reassigned by tests that need another user or feature, always right after closing the old
     * one, because stopServer closes only the session held here.
     */
    private AppSession m_session;
    /**
     * Kept in step with m_session.m_main, or with the screen a test rebuilds; every helper looks
     * its views up through it.
     */
    private RootContainerActivity m_main;

    @Before
    public void logIn() throws Exception {
        // Each test gets its own AppSession; its main screen becomes m_main.
        m_session = new AppSession();
        m_main = m_session.m_main;
    }

    @After
    public void stopServer() throws Exception {
        // Closes the session the test ended with, whether it is the one from logIn or a
        // replacement.
        m_session.close();
    }

    @Test
    public void positionsTabListsThePositionsWithTheirPnl() throws Exception {
        openPortfolio();
        // Rows arrive asynchronously, so the test polls for TSLA before taking a single snapshot
        // of the table's texts.
        waitFor(() -> texts().contains("TSLA"));
        List<String> texts = texts();
        // AAPL: 100 at 150.25, last 190.00; MSFT: 20 at 420.00, last 410.00; TSLA: -10 at 260.00, last 245.00
        assertRow(texts, "AAPL", "100", "+26.46%");
        assertRow(texts, "MSFT", "20", "-2.38%");
        assertRow(texts, "TSLA", "-10", "+5.77%");
        // Renders the whole main screen to a file under native graphics mode, after the rows are
        // checked.
        Screens.save(m_main, "portfolio");
    }

    @Test
    public void drawerTotalsIncludeThePositions() {
        NavigationDrawer drawer = openDrawer();
        // cash 1,000,000.00 + 100 x 190.00 + 20 x 410.00 - 10 x 245.00
        waitFor(() -> drawerTexts(drawer).contains("1,024,750.00"));
        // The failure message lists every drawer text, so a wrong total can be read from the
        // report.
        assertTrue(drawerTexts(drawer).toString(), drawerTexts(drawer).contains("1,024,750.00"));
    }

    @Test
    public void fillsAndPricesChangeTheRows() {
        openPortfolio();
        waitFor(() -> texts().contains("AAPL"));
        // Changes below go straight to the server's world; the page sees them only through the
        // session.
        StubWorld world = m_session.m_server.world();
        // sells 40 of the 100 AAPL at the bid, 189.95: realized 40 x (189.95 - 150.25); the
        // volume grows by 40
        long volume = (long) world.executions().stream().filter(e -> e.m_conid == 265598).mapToDouble(e -> e.m_quantity).sum();
        world.place(new StubWorld.Order(world.nextId(), ACCOUNT, 265598, 'S', 40, "MKT", null, "DAY"));
        // 40 x (189.95 - 150.25) = 40 x 39.70 = 1,588.00 realized.
        waitFor(() -> texts().contains("+1,588.00"));
        // The percent stays +26.46% because the average cost 150.25 and the last 190.00 are
        // unchanged; the quantity becomes 100 - 40 = 60.
        assertRow(texts(), "AAPL", "60", "+26.46%", "+1,588.00", String.valueOf(volume + 40));
        // 272093 is MSFT's conid, as the details extra below shows; (441.00 - 420.00) / 420.00 =
        // +5.00%.
        world.setPrice(272093, 441.00);
        waitFor(() -> texts().contains("+5.00%"));
        assertRow(texts(), "MSFT", "20", "+5.00%");
    }

    @Test
    public void rowExpandsAndOpensContractDetails() throws Exception {
        openPortfolio();
        waitFor(() -> texts().contains("MSFT"));
        // The click expands the row in place, which adds the Contract Details entry to the table.
        rowOf("MSFT").performClick();
        waitFor(() -> texts().contains(m_main.getString(R.string.CONTRACT_DETAILS)));
        // the expanded row: today's high and low from the market data, and demo1's resting order
        // of MSFT (sell 20 at 450.00) with the last price
        waitFor(() -> texts().contains("Filled 0, Last 410.00") && texts().contains("410.00"));
        List<String> expanded = texts();
        assertTrue(expanded.toString(), expanded.contains(m_main.getString(R.string.TODAY_HL)));
        assertTrue(expanded.toString(), expanded.contains("Sell 20 LMT 450.00 GTC"));
        Screens.save(m_main, "portfolio-expanded");
        // Searches the window depth-first and takes the first view whose text equals the label
        // exactly.
        View details = viewWithText(m_main.getWindow().getDecorView(), m_main.getString(R.string.CONTRACT_DETAILS));
        details.performClick();
        // The intent the click started. It is compared with the class from SharedFactory's
        // provider rather than a fixed activity class.
        Intent next = AppSession.nextStarted();
        assertEquals(cylerel.shared.interfaces.SharedFactory.getClassProvider().getContractDetailsActivity().getName(),
                next.getComponent().getClassName());
        // The extra has the form conid@exchange.
        assertEquals("272093@NASDAQ", next.getStringExtra("cylerel.activity.conidExchange"));
    }

    @Test
    public void threeDotsOpenTheConfigMenuWithItsHeaderActions() {
        openPortfolio();
        // The cast holds because openPortfolio has asserted the fragment type.
        PortfolioContainerFragment container = (PortfolioContainerFragment) m_main.getFragment();
        View dots = m_main.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> dots.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dots.getVisibility());

        // the stand-in's account cannot convert currencies: the sheet that says so shows
        android.app.Dialog menu = openConfigMenu(dots);
        // The Manage Tabs label confirms the latest dialog is the config menu and not some other
        // dialog.
        assertTrue(AppSession.texts(menu.getWindow().getDecorView()).contains(m_main.getString(R.string.MANAGE_TABS)));
        menu.findViewById(R.id.convertButton).performClick();
        waitFor(() -> container.portfolioFragment().getChildFragmentManager()
                .findFragmentByTag(ConvertOrCloseCurrencyBottomSheetFragment.TAG) != null);
        assertNotNull(container.portfolioFragment().getChildFragmentManager()
                .findFragmentByTag(ConvertOrCloseCurrencyBottomSheetFragment.TAG));
        // Opening the sheet dismisses the menu.
        assertTrue(!menu.isShowing());

        // the stand-in's session has no close-all feature: a toast says it is unavailable
        openConfigMenu(dots).findViewById(R.id.closePositionsButton).performClick();
        // The toast text is the unavailable-feature string formatted with the Close Positions
        // label.
        assertEquals(m_main.getString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, m_main.getString(R.string.CLOSE_POSITIONS)),
                ShadowToast.getTextOfLatestToast());

        // Manage Tabs opens the tabs editor
        viewWithText(openConfigMenu(dots).getWindow().getDecorView(), m_main.getString(R.string.MANAGE_TABS)).performClick();
        assertEquals(cylerel.activity.portfolio.edit.PortfolioPagesEditActivity.class.getName(),
                AppSession.nextStarted().getComponent().getClassName());
    }

    @Test
    public void orderFilledFromTheTicketChangesThePosition() {
        openPortfolio();
        waitFor(() -> texts().contains("AAPL"));
        // the row's contract details, then Buy: the ticket with the ask, 190.05, as the limit
        rowOf("AAPL").performClick();
        waitFor(() -> viewWithText(m_main.getWindow().getDecorView(), m_main.getString(R.string.CONTRACT_DETAILS)) != null);
        viewWithText(m_main.getWindow().getDecorView(), m_main.getString(R.string.CONTRACT_DETAILS)).performClick();
        // showStarted builds the activity the click started, so its views can be driven.
        android.app.Activity details = showStarted();
        // 190.00 in the price panel shows market data has arrived before Buy is tapped.
        waitFor(() -> AppSession.texts(details.findViewById(R.id.pricePanel)).contains("190.00"));
        details.findViewById(R.id.buy_button).performClick();
        android.app.Activity ticket = showStarted();
        android.widget.EditText quantity = ticket.findViewById(R.id.qty_editor);
        // The ticket counts as loaded once its scroll view shows and the quantity editor holds the
        // default 100.
        waitFor(() -> ticket.findViewById(R.id.oe_scroll).getVisibility() == View.VISIBLE && "100".equals(quantity.getText().toString()));
        quantity.requestFocus();
        quantity.setText("10");
        // IME_ACTION_DONE commits the typed quantity the way a keyboard's Done key would.
        quantity.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        OrderTicketTest.swipe(ticket.findViewById(R.id.SliderTransmit));
        // marketable: the stand-in fills it at once, and the portfolio's AAPL row has 110
        waitFor(() -> AppSession.texts(rowOf("AAPL")).contains("110"));
        assertRow(texts(), "AAPL", "110");
    }

    @Test
    public void headerActionsOpenTheirPages() throws Exception {
        // demo1 with the close-all feature
        m_session.close();
        // The third argument names the session feature, here close_all.
        m_session = new AppSession("demo1", "demo123", "close_all");
        m_main = m_session.m_main;
        openPortfolio();
        View dots = m_main.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> dots.getVisibility() == View.VISIBLE);
        // deposit and withdraw: the stand-in's SSO pages in the browser
        String[][] links = {{"depositButton", "/link/account_deposit/"}, {"withdrawButton", "/link/account_withdraw/"}};
        for (String[] link : links) {
            // the button answers once the stand-in's transfer links name its page
            View button = openConfigMenu(dots).findViewById(m_main.getResources().getIdentifier(link[0], "id", m_main.getPackageName()));
            waitFor(button::hasOnClickListeners);
            button.performClick();
            // A one-element array lets the lambda store the intent it polled, since locals
            // captured by a lambda must be effectively final.
            Intent[] page = new Intent[1];
            waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
            assertNotNull(link[0], page[0]);
            assertEquals(Intent.ACTION_VIEW, page[0].getAction());
            // The URL must start with the session's HTTP base and contain the button's path.
            assertTrue(page[0].getDataString(), page[0].getDataString().startsWith(m_session.m_http.baseUrl())
                    && page[0].getDataString().contains(link[1]));
        }
        // close all positions: with the session's feature, for the stand-in's account that allows it
        openConfigMenu(dots).findViewById(R.id.closePositionsButton).performClick();
        assertEquals(cylerel.activity.closeallpositions.CloseAllPositionsActivity.class.getName(),
                AppSession.nextStarted().getComponent().getClassName());
    }

    /**
     * demo1 with the close-all feature: the account menu's Close Positions opens the screen of the
     * account (saved to target/screens/close-all-positions.png) with its positions from the
     * stand-in; its button closes each at the stand-in, whose positions then are none.
     */
    @Test
    public void closePositionsClosesTheAccountsPositionsAtTheServer() throws Exception {
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "close_all");
        StubWorld world = m_session.m_server.world();
        m_main = m_session.m_main;
        // Tapped from the main screen's menu, without opening the portfolio page first.
        AppSession.tapMenuEntry(m_main, m_main.getString(R.string.CLOSE_POSITIONS));
        android.app.Activity screen = showStarted();
        assertTrue(screen instanceof cylerel.activity.closeallpositions.CloseAllPositionsActivity);
        android.widget.TextView positions = screen.findViewById(R.id.close_all_positions_list);
        waitFor(() -> positions.getText().toString().contains("TSLA"));
        // Each position is its symbol followed by its signed quantity.
        for (String position : new String[] {"AAPL 100", "MSFT 20", "TSLA -10"}) {
            assertTrue(positions.getText().toString(), positions.getText().toString().contains(position));
        }
        Screens.save(screen, "close-all-positions");
        screen.findViewById(R.id.close_all_positions_button).performClick();
        // Waits until the server has no positions for ACCOUNT and the list's text is exactly the
        // NO_POSITIONS string.
        waitFor(() -> world.positions(ACCOUNT).isEmpty() && screen.getString(R.string.NO_POSITIONS).equals(positions.getText().toString()));
        assertTrue(world.positions(ACCOUNT).toString(), world.positions(ACCOUNT).isEmpty());
        assertEquals(screen.getString(R.string.NO_POSITIONS), positions.getText().toString());
    }

    /** Shows the screen that the app started last. */
    @SuppressWarnings("unchecked")
    private static android.app.Activity showStarted() {
        // Loads the started activity's class by name and shows it with the same intent, so its
        // extras reach it; a name that does not load fails the test as an AssertionError. Returns
        // nothing useful if nothing was started, since getComponent is then called on null.
        Intent intent = AppSession.nextStarted();
        try {
            return AppSession.show((Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void selectedTabOpensTheNextPortfolioPage() {
        openPortfolio();
        // the Positions tab, tapped: the next portfolio page (a new main screen) opens on it
        assertEquals(PortfolioPages.POSITIONS.symbol(), cylerel.shared.persistent.Config.INSTANCE.portfolioSelectedTabName());
        // The first main screen is left, and a new one is built with no intent, so the selected
        // tab can come only from the stored setting.
        AppSession.leave(m_main);
        m_main = AppSession.show(RootContainerActivity.class, null);
        m_main.switchPage(PortfolioContainerFragment.class, null);
        waitFor(() -> m_main.findViewById(R.id.positions_table) != null);
        TabLayout tabs = m_main.findViewById(R.id.tabLayout);
        assertEquals(m_main.getString(R.string.POSITIONS), String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }

    @Test
    public void portfolioLinkSelectsThePositionsOfTheMainScreensPortfolio() {
        // Switches pages directly rather than through the drawer, so no tab has been tapped yet.
        m_main.switchPage(PortfolioContainerFragment.class, null);
        TabLayout tabs = m_main.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() > 1);
        // Selects the last tab so the link has to move the selection back to Positions.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // as a page hands on tws://prt: the portfolio shown on the main screen goes to Positions
        AppSession.openLink(m_main, "tws://prt");
        waitFor(() -> m_main.getString(R.string.POSITIONS).equals(String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText())));
        assertEquals(m_main.getString(R.string.POSITIONS), String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        // No activity is started; the link is handled inside the main screen.
        assertEquals(null, AppSession.nextStarted());
    }

    @Test
    public void iaInvestLinkTellsAPaperUserThePageIsForLiveAccounts() {
        // as a web page hands on the IA link: the paper session gets the dialog, not the SSO page
        AppSession.openLink(m_main, "tws://open_ia_disclosure?source=portfolio");
        // The dialog fragment is found by its tag, SsoProdUserSelector.
        waitFor(() -> m_main.getSupportFragmentManager().findFragmentByTag("SsoProdUserSelector") != null);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) m_main.getSupportFragmentManager().findFragmentByTag("SsoProdUserSelector");
        assertNotNull(dialog);
        // The fragment can exist before its dialog does, so a second wait covers the dialog.
        waitFor(() -> dialog.getDialog() != null);
        assertTrue(AppSession.texts(dialog.requireDialog().getWindow().getDecorView()).contains(m_main.getString(R.string.NOT_AVAILABLE_FOR_PAPER_ACCOUNT)));
        // The paper session gets no SSO page started.
        assertEquals(null, AppSession.nextStarted());
    }

    /** Manage Metrics: the ribbon shows the account's totals; a metric hidden and one moved up in the editor, the ribbon follows. */
    @Test
    public void manageMetricsHidesAndMovesTheRibbonsMetrics() throws Exception {
        openPortfolio();
        View ribbon = m_main.findViewById(R.id.portfolio_ribbon);
        // 1,024,750.00 is the same account total the drawer test works out.
        waitFor(() -> AppSession.texts(ribbon).contains("1,024,750.00"));
        View dots = m_main.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> dots.getVisibility() == View.VISIBLE);
        viewWithText(openConfigMenu(dots).getWindow().getDecorView(), m_main.getString(R.string.RIBBON_MANAGE_METRICS)).performClick();
        android.app.Activity editor = showStarted();
        // Tapping Buying Power in the editor hides it; the expected list below leaves it out.
        viewWithText(editor.getWindow().getDecorView(), m_main.getString(R.string.BUYING_POWER)).performClick();
        View pnl = viewWithText(editor.getWindow().getDecorView(), m_main.getString(R.string.DAILY_P_L));
        // A width above zero means the editor has been laid out, which the screenshot and the row
        // tap need.
        waitFor(() -> pnl.getWidth() > 0);
        Screens.save(editor, "manage-metrics");
        // Move Up is searched only within Daily P&L's parent row, so it moves that metric and no
        // other.
        AppSession.tapText((View) pnl.getParent(), m_main.getString(R.string.MOVE_UP));
        AppSession.leave(editor);
        // Expected order after the edit: Daily P&L moved up to second place, Buying Power gone.
        List<String> expected = List.of(m_main.getString(R.string.NET_LIQ_VALUE), m_main.getString(R.string.DAILY_P_L),
                m_main.getString(R.string.TOTAL_CASH), m_main.getString(R.string.FUNDS_ON_HOLD));
        // Keeps only the ribbon texts that are metric names from PortfolioRibbon.metrics(),
        // dropping values; retainAll keeps the ribbon's order, so the list can be compared by
        // position.
        java.util.function.Supplier<List<String>> shown = () -> {
            List<String> texts = new java.util.ArrayList<>(AppSession.texts(ribbon));
            texts.retainAll(cylerel.activity.portfolio.PortfolioRibbon.metrics().values());
            return texts;
        };
        waitFor(() -> expected.equals(shown.get()));
        assertEquals(expected, shown.get());
        Screens.save(m_main, "portfolio-ribbon");
    }

    @Test
    public void tabsEditorTakesATabOff() {
        openPortfolio();
        View dots = m_main.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> dots.getVisibility() == View.VISIBLE);
        viewWithText(openConfigMenu(dots).getWindow().getDecorView(), m_main.getString(R.string.MANAGE_TABS)).performClick();
        android.app.Activity editor = showStarted();
        TabLayout tabs = m_main.findViewById(R.id.tabLayout);
        // Counted before the edit so the rebuilt count can be compared.
        int before = tabs.getTabCount();
        // a kept tab other than Positions, taken off; closing the editor rebuilds the tabs
        android.widget.CheckBox off = null;
        // Scans the editor's touchable views; the loop keeps overwriting off, so the last checked
        // box that is not Positions is the one taken off.
        for (View box : editor.getWindow().getDecorView().getTouchables()) {
            if (box instanceof android.widget.CheckBox && ((android.widget.CheckBox) box).isChecked()
                    && !m_main.getString(R.string.POSITIONS).contentEquals(((android.widget.CheckBox) box).getText())) {
                off = (android.widget.CheckBox) box;
            }
        }
        assertNotNull(off);
        String title = off.getText().toString();
        off.performClick();
        // Finishing and leaving the editor, then forcing a new layout of the portfolio view, lets
        // the container rebuild its tabs.
        editor.finish();
        AppSession.leave(editor);
        m_main.getFragment().requireView().requestLayout();
        waitFor(() -> tabs.getTabCount() == before - 1);
        assertEquals(before - 1, tabs.getTabCount());
        // The removed title must not appear on any remaining tab.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue(title, !title.equals(String.valueOf(tabs.getTabAt(i).getText())));
        }
    }

    @Test
    public void ordersCounterFollowsTheStandIn() throws Exception {
        NavigationDrawer drawer = openDrawer();
        RecyclerView list = m_main.findViewById(R.id.nav_menu_list);
        // The drawer row is found by this subtitle, and its count is one of the row's texts.
        String transactions = m_main.getString(R.string.TRANSACTIONS_SUBTITLE);
        // demo1's two resting orders (AAPL, MSFT)
        waitFor(() -> rowTexts(list, transactions).contains("2"));
        assertTrue(rowTexts(list, transactions).toString(), rowTexts(list, transactions).contains("2"));
        StubWorld world = m_session.m_server.world();
        // workingOrder takes the first working order of ACCOUNT, so which of the two is cancelled
        // depends on the orders map's iteration order.
        world.cancel(workingOrder(world));
        waitFor(() -> rowTexts(list, transactions).contains("1"));
        assertTrue(rowTexts(list, transactions).toString(), rowTexts(list, transactions).contains("1"));
        // the portfolio's Orders tab has the count as it opens, and its page lists the working order
        openPortfolio();
        // tab fails with an AssertionError if no tab has this title.
        TabLayout.Tab orders = tab(m_main.getString(R.string.ORDERS));
        TextView counter = orders.getCustomView().findViewById(R.id.counter);
        // Both the model's count in PortfolioPages.ORDERS and the tab's counter view must read 1.
        waitFor(() -> "1".equals(PortfolioPages.ORDERS.count()) && "1".contentEquals(counter.getText()));
        assertEquals("1", counter.getText().toString());
        orders.view.performClick();
        // The live orders list must exist and hold exactly one row, the order left working.
        waitFor(() -> m_main.findViewById(R.id.live_orders_list) != null && ((ViewGroup) m_main.findViewById(R.id.live_orders_list)).getChildCount() == 1);
        Screens.save(m_main, "portfolio-orders");
        world.cancel(workingOrder(world));
        // After the second cancel only the model's count is checked.
        waitFor(() -> "0".equals(PortfolioPages.ORDERS.count()));
        assertEquals("0", PortfolioPages.ORDERS.count());
    }

    /** A filled order's attached profit taker and stop loss show under the expanded position with their AttachedOrderType icons. */
    @Test
    public void attachedOrdersShowTheirTypeUnderThePosition() throws Exception {
        StubWorld world = m_session.m_server.world();
        // The parent is a 10-share AAPL market buy, placed on the server before the page opens.
        StubWorld.Order parent = world.place(new StubWorld.Order(world.nextId(), "DU1234567", 265598, 'B', 10, "MKT", null, "DAY"));
        for (String type : new String[] {"PT", "SL"}) {
            // PT is a LMT sell with limit 200.0 and no stop; SL is a STP sell with no limit and
            // the stop set below.
            StubWorld.Order attached = new StubWorld.Order(world.nextId(), "DU1234567", 265598, 'S', 10, type.equals("PT") ? "LMT" : "STP",
                    type.equals("PT") ? 200.0 : null, "DAY");
            attached.m_stopPrice = type.equals("SL") ? 180.0 : null;
            // Linking each child to the parent's id and tagging its type makes it an attached
            // order.
            attached.m_parentId = parent.m_id;
            attached.m_attachedType = type;
            world.place(attached);
        }
        openPortfolio();
        waitFor(() -> texts().contains("AAPL"));
        rowOf("AAPL").performClick();
        // The PT line shows its limit and the SL line its stop price.
        waitFor(() -> texts().contains("Sell 10 LMT 200.00 DAY") && texts().contains("Sell 10 STP 180.00 DAY"));
        // Exactly two type icons must be shown, one for each attached order.
        assertEquals(2, shownIcons(m_main.getWindow().getDecorView()));
    }

    private static int shownIcons(View view) {
        // Counts this view if it has the icon's id and isShown, which also needs every ancestor
        // visible. The loop then adds its children's counts and stops at once for views that are
        // not groups.
        int shown = view.getId() == R.id.attached_order_type_icon && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += shownIcons(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    @Test
    public void finLensTabShowsTheFinancialLensOfTheAccount() throws Exception {
        // demo5's session has the financial lens
        m_session.close();
        // A two-argument session, with no feature flag.
        m_session = new AppSession("demo5", "demo555");
        m_main = m_session.m_main;
        openPortfolio();
        tab(m_main.getString(R.string.FIN_LENS)).view.performClick();
        // Finds the WebView that loads /webapp/financial_lens and reads its last loaded URL
        // through Robolectric's shadow.
        String url = org.robolectric.Shadows.shadowOf(WebAppsTest.webView(m_main.getWindow().getDecorView(), "/webapp/financial_lens")).getLastLoadedUrl();
        // The URL must be under the session's HTTP base and name demo5's account id.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl()) && url.contains("acctId=DU5550051"));
    }

    /** With the session's currency conversion, the config menu's Convert opens the converter, which converts from a picked currency into another. */
    @Test
    public void convertOpensTheConverter() throws Exception {
        m_session.close();
        // The fx_conversion feature makes Convert start the converter instead of the sheet seen in
        // the config menu test.
        m_session = new AppSession("demo1", "demo123", "fx_conversion");
        m_main = m_session.m_main;
        openPortfolio();
        View dots = m_main.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> dots.getVisibility() == View.VISIBLE);
        openConfigMenu(dots).findViewById(R.id.convertButton).performClick();
        Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = AppSession.nextStarted()) != null);
        assertEquals(ConverterActivity.class.getName(), start[0].getComponent().getClassName());
        ConverterActivity converter = AppSession.show(ConverterActivity.class, start[0]);
        // to AUD, from USD (the currencies the stand-in offers): the conversion's amounts
        Object[][] steps = {{"AUD", cylerel.impact.converter.ImpactConverterToFragment.class}, {"USD", cylerel.impact.converter.ImpactConverterFromFragment.class}};
        for (Object[] step : steps) {
            waitFor(() -> ((Class<?>) step[1]).isInstance(converter.fragment()) && viewWithText(converter.getWindow().getDecorView(), (String) step[0]) != null);
            View tap = viewWithText(converter.getWindow().getDecorView(), (String) step[0]);
            // The text view itself may not take clicks, so this climbs parents until one is
            // clickable.
            while (!tap.isClickable()) {
                tap = (View) tap.getParent();
            }
            tap.performClick();
        }
        // Waits for the combined converter fragment with AUD as the target and a preview button
        // that has been laid out.
        waitFor(() -> converter.fragment() instanceof cylerel.impact.converter.ImpactConverterFragment && converter.findViewById(R.id.to_amount) != null
                && ((TextView) converter.findViewById(R.id.to_currency)).getText().toString().contains("AUD")
                && converter.findViewById(R.id.preview_button).getHeight() > 0);
        assertTrue(((TextView) converter.findViewById(R.id.from_currency)).getText().toString().contains("USD"));
        Screens.save(converter, "converter");
    }

    private static long workingOrder(StubWorld world) {
        // Returns the id of the first working order of ACCOUNT in the map's iteration order; get()
        // throws NoSuchElementException when none is working.
        return world.orders().values().stream().filter(o -> o.working() && ACCOUNT.equals(o.m_account)).findFirst().get().m_id;
    }

    /** Taps the three dots; the config menu shown. */
    private android.app.Dialog openConfigMenu(View dots) {
        dots.performClick();
        // Robolectric records the dialog the click showed as the latest one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The texts of the drawer's row that shows the text. */
    private static List<String> rowTexts(RecyclerView list, String text) {
        // Only bound rows are children of a RecyclerView, so off-screen rows are not searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = AppSession.texts(list.getChildAt(i));
            if (row.contains(text)) {
                return row;
            }
        }
        // Empty when no bound row shows the text, letting callers poll.
        return List.of();
    }

    private NavigationDrawer openDrawer() {
        NavigationDrawer drawer = m_main.navigationDrawer();
        // The toolbar's navigation icon opens the drawer.
        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> drawer.drawerLayout().isDrawerOpen(Gravity.START));
        return drawer;
    }

    /** The portfolio's tab with the title. */
    private TabLayout.Tab tab(String title) {
        TabLayout tabs = m_main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                return tabs.getTabAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private void openPortfolio() {
        NavigationDrawer drawer = openDrawer();
        RecyclerView list = m_main.findViewById(R.id.nav_menu_list);
        String allBalances = m_main.getString(R.string.ALL_BALANCES);
        // Waits until the All Balances row is bound before clicking.
        waitFor(() -> viewWithText(list, allBalances) != null);
        // Clicks every bound row that shows the label, not only the first one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppSession.texts(list.getChildAt(i)).contains(allBalances)) {
                list.getChildAt(i).performClick();
            }
        }
        // The click switches the page at once, so the fragment is checked before waiting for the
        // drawer to close.
        assertTrue(m_main.getFragment() instanceof PortfolioContainerFragment);
        waitFor(() -> !drawer.drawerLayout().isDrawerOpen(Gravity.START));
        TabLayout tabs = m_main.findViewById(R.id.tabLayout);
        String positions = m_main.getString(R.string.POSITIONS);
        // Taps the Positions tab; the table is then waited for, since it exists only on that page.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (positions.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        waitFor(() -> m_main.findViewById(R.id.positions_table) != null);
    }

    private List<String> drawerTexts(NavigationDrawer drawer) {
        // Texts of the whole drawer list, not of a single row.
        return AppSession.texts(m_main.findViewById(R.id.nav_menu_list));
    }

    private List<String> texts() {
        View table = m_main.findViewById(R.id.positions_table);
        // Empty while the table is absent, so waits can poll before the page shows.
        return table != null ? AppSession.texts(table) : List.of();
    }

    /** The row of the positions table that starts with the symbol. */
    private View rowOf(String symbol) {
        ViewGroup table = m_main.findViewById(R.id.positions_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> row = AppSession.texts(table.getChildAt(i));
            // Rows with no texts are skipped; the symbol must be the row's first text.
            if (!row.isEmpty() && row.get(0).equals(symbol)) {
                return table.getChildAt(i);
            }
        }
        // Failure lists every text of the table to show what was there instead.
        throw new AssertionError("no row " + symbol + " in " + texts());
    }

    private void assertRow(List<String> texts, String symbol, String... cells) {
        // The row is read fresh through rowOf; each cell must be among its texts, in any order.
        List<String> row = AppSession.texts(rowOf(symbol));
        for (String cell : cells) {
            assertTrue(row.toString(), row.contains(cell));
        }
    }

    private static View viewWithText(View view, String text) {
        // Matches exact text only, searching depth-first and returning the first hit; null when
        // none matches.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
