package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
 * target/screens/portfolio.png), follows the stand-in's fills and prices, and its rows open the
 * contract's details; the drawer's totals include the positions, and the config menu's header
 * actions answer for the stand-in's account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortfolioTest {
    private static final String ACCOUNT = "DU1234567";
    private AppSession m_session;
    private RootContainerActivity m_main;

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession();
        m_main = m_session.m_main;
    }

    @After
    public void stopServer() throws Exception {
        m_session.close();
    }

    @Test
    public void positionsTabListsThePositionsWithTheirPnl() throws Exception {
        openPortfolio();
        waitFor(() -> texts().contains("TSLA"));
        List<String> texts = texts();
        // AAPL: 100 at 150.25, last 190.00; MSFT: 20 at 420.00, last 410.00; TSLA: -10 at 260.00, last 245.00
        assertRow(texts, "AAPL", "100", "+26.46%");
        assertRow(texts, "MSFT", "20", "-2.38%");
        assertRow(texts, "TSLA", "-10", "+5.77%");
        Screens.save(m_main, "portfolio");
    }

    @Test
    public void drawerTotalsIncludeThePositions() {
        NavigationDrawer drawer = openDrawer();
        // cash 1,000,000.00 + 100 x 190.00 + 20 x 410.00 - 10 x 245.00
        waitFor(() -> drawerTexts(drawer).contains("1,024,750.00"));
        assertTrue(drawerTexts(drawer).toString(), drawerTexts(drawer).contains("1,024,750.00"));
    }

    @Test
    public void fillsAndPricesChangeTheRows() {
        openPortfolio();
        waitFor(() -> texts().contains("AAPL"));
        StubWorld world = m_session.m_server.world();
        // sells 40 of the 100 AAPL at the bid, 189.95: realized 40 x (189.95 - 150.25)
        world.place(new StubWorld.Order(world.nextId(), ACCOUNT, 265598, 'S', 40, "MKT", null, "DAY"));
        waitFor(() -> texts().contains("+1,588.00"));
        assertRow(texts(), "AAPL", "60", "+26.46%", "+1,588.00");
        world.setPrice(272093, 441.00);
        waitFor(() -> texts().contains("+5.00%"));
        assertRow(texts(), "MSFT", "20", "+5.00%");
    }

    @Test
    public void rowExpandsAndOpensContractDetails() throws Exception {
        openPortfolio();
        waitFor(() -> texts().contains("MSFT"));
        rowOf("MSFT").performClick();
        waitFor(() -> texts().contains(m_main.getString(R.string.CONTRACT_DETAILS)));
        // the expanded row: today's high and low from the market data, and demo1's resting order
        // of MSFT (sell 20 at 450.00) with the last price
        waitFor(() -> texts().contains("Filled 0, Last 410.00") && texts().contains("410.00"));
        List<String> expanded = texts();
        assertTrue(expanded.toString(), expanded.contains(m_main.getString(R.string.TODAY_HL)));
        assertTrue(expanded.toString(), expanded.contains("Sell 20 LMT 450.00 GTC"));
        Screens.save(m_main, "portfolio-expanded");
        View details = viewWithText(m_main.getWindow().getDecorView(), m_main.getString(R.string.CONTRACT_DETAILS));
        details.performClick();
        Intent next = AppSession.nextStarted();
        assertEquals(cylerel.shared.interfaces.SharedFactory.getClassProvider().getContractDetailsActivity().getName(),
                next.getComponent().getClassName());
        assertEquals("272093@NASDAQ", next.getStringExtra("cylerel.activity.conidExchange"));
    }

    @Test
    public void threeDotsOpenTheConfigMenuWithItsHeaderActions() {
        openPortfolio();
        PortfolioContainerFragment container = (PortfolioContainerFragment) m_main.getFragment();
        View dots = m_main.findViewById(R.id.vertical_ellipsis_icon_id);
        waitFor(() -> dots.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dots.getVisibility());

        // the stand-in's account cannot convert currencies: the sheet that says so shows
        android.app.Dialog menu = openConfigMenu(dots);
        assertTrue(AppSession.texts(menu.getWindow().getDecorView()).contains(m_main.getString(R.string.MANAGE_TABS)));
        menu.findViewById(R.id.convertButton).performClick();
        waitFor(() -> container.portfolioFragment().getChildFragmentManager()
                .findFragmentByTag(ConvertOrCloseCurrencyBottomSheetFragment.TAG) != null);
        assertNotNull(container.portfolioFragment().getChildFragmentManager()
                .findFragmentByTag(ConvertOrCloseCurrencyBottomSheetFragment.TAG));
        assertTrue(!menu.isShowing());

        // the stand-in's session has no close-all feature: a toast says it is unavailable
        openConfigMenu(dots).findViewById(R.id.closePositionsButton).performClick();
        assertEquals(m_main.getString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, m_main.getString(R.string.CLOSE_POSITIONS)),
                ShadowToast.getTextOfLatestToast());

        // Manage Tabs opens the tabs editor
        viewWithText(openConfigMenu(dots).getWindow().getDecorView(), m_main.getString(R.string.MANAGE_TABS)).performClick();
        assertEquals(cylerel.activity.portfolio.edit.PortfolioPagesEditActivity.class.getName(),
                AppSession.nextStarted().getComponent().getClassName());
    }

    @Test
    public void ordersCounterFollowsTheStandIn() {
        NavigationDrawer drawer = openDrawer();
        RecyclerView list = m_main.findViewById(R.id.nav_menu_list);
        String transactions = m_main.getString(R.string.TRANSACTIONS_SUBTITLE);
        // demo1's two resting orders (AAPL, MSFT)
        waitFor(() -> rowTexts(list, transactions).contains("2"));
        assertTrue(rowTexts(list, transactions).toString(), rowTexts(list, transactions).contains("2"));
        StubWorld world = m_session.m_server.world();
        world.cancel(workingOrder(world));
        waitFor(() -> rowTexts(list, transactions).contains("1"));
        assertTrue(rowTexts(list, transactions).toString(), rowTexts(list, transactions).contains("1"));
        // the portfolio keeps the count for its Orders tab
        openPortfolio();
        world.cancel(workingOrder(world));
        waitFor(() -> "0".equals(PortfolioPages.ORDERS.count()));
        assertEquals("0", PortfolioPages.ORDERS.count());
    }

    private static long workingOrder(StubWorld world) {
        return world.orders().values().stream().filter(o -> o.working() && ACCOUNT.equals(o.m_account)).findFirst().get().m_id;
    }

    /** Taps the three dots; the config menu shown. */
    private android.app.Dialog openConfigMenu(View dots) {
        dots.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The texts of the drawer's row that shows the text. */
    private static List<String> rowTexts(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = AppSession.texts(list.getChildAt(i));
            if (row.contains(text)) {
                return row;
            }
        }
        return List.of();
    }

    private NavigationDrawer openDrawer() {
        NavigationDrawer drawer = m_main.navigationDrawer();
        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> drawer.drawerLayout().isDrawerOpen(Gravity.START));
        return drawer;
    }

    private void openPortfolio() {
        NavigationDrawer drawer = openDrawer();
        RecyclerView list = m_main.findViewById(R.id.nav_menu_list);
        String allBalances = m_main.getString(R.string.ALL_BALANCES);
        waitFor(() -> viewWithText(list, allBalances) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppSession.texts(list.getChildAt(i)).contains(allBalances)) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(m_main.getFragment() instanceof PortfolioContainerFragment);
        waitFor(() -> !drawer.drawerLayout().isDrawerOpen(Gravity.START));
        TabLayout tabs = m_main.findViewById(R.id.tabLayout);
        String positions = m_main.getString(R.string.POSITIONS);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (positions.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        waitFor(() -> m_main.findViewById(R.id.positions_table) != null);
    }

    private List<String> drawerTexts(NavigationDrawer drawer) {
        return AppSession.texts(m_main.findViewById(R.id.nav_menu_list));
    }

    private List<String> texts() {
        View table = m_main.findViewById(R.id.positions_table);
        return table != null ? AppSession.texts(table) : List.of();
    }

    /** The row of the positions table that starts with the symbol. */
    private View rowOf(String symbol) {
        ViewGroup table = m_main.findViewById(R.id.positions_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> row = AppSession.texts(table.getChildAt(i));
            if (!row.isEmpty() && row.get(0).equals(symbol)) {
                return table.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + symbol + " in " + texts());
    }

    private void assertRow(List<String> texts, String symbol, String... cells) {
        List<String> row = AppSession.texts(rowOf(symbol));
        for (String cell : cells) {
            assertTrue(row.toString(), row.contains(cell));
        }
    }

    private static View viewWithText(View view, String text) {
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
