/*
 * Drives the logged-in main screen's navigation drawer under Robolectric and checks what its rows
 * show and where they lead. Each test gets a fresh AppSession in logInAndOpenDrawer, which leaves
 * the drawer open. stopServer resets the legacy-menu flag and closes the session, so a test that
 * switched menus does not carry that choice into the next one. Helpers find rows by their visible
 * text, either in the drawer's RecyclerView (list, texts, row) or in other screens' decor views.
 * restoreLegacyMenu replaces m_main and m_drawer with a new main screen, so code after it must
 * re-read those fields. Asynchronous results are polled with waitFor before they are asserted.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import cylerel.activity.config.SettingsActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.navmenu.TwsNavigationDrawer;
import cylerel.activity.portfolio.PortfolioContainerFragment;
import cylerel.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import cylerel.shared.orderstrades.OrdersTradesPageType;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * After login the main screen's navigation icon opens the account menu drawer (saved to
 * target/screens/drawer.png): its account summary comes from the stand-in server, its entries open
 * their pages and screens, its banner restores the legacy menu, and Log Out ends the session on the
 * server and shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerTest {
    /**
     * The per-test session; it holds the server, the HTTP side and the logged-in main screen that
     * the tests reach through its fields.
     */
    private AppSession m_session;
    /**
     * The main screen the tests act on. restoreLegacyMenu and the privacy test replace it with a
     * newly shown instance.
     */
    private RootContainerActivity m_main;
    /**
     * The drawer of m_main. Each main screen has its own, so this must be re-read whenever m_main
     * changes.
     */
    private NavigationDrawer m_drawer;

    @Before
    public void logInAndOpenDrawer() throws Exception {
        m_session = new AppSession();
        m_main = m_session.m_main;
        m_drawer = m_main.navigationDrawer();
        assertNotNull(m_drawer);
        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
    }

    @After
    public void stopServer() throws Exception {
        // Runs before the session closes so that a test which restored the legacy menu does not
        // leave the shared Config singleton set for the next test.
        cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        m_session.close();
    }

    @Test
    public void drawerShowsTheAccountMenuWithTheServersTotals() throws Exception {
        assertTrue(m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        // The totals come from the server after the drawer opens, so the wait comes first; the
        // later read of texts() then sees settled rows.
        waitFor(() -> texts().contains("1,000,000.00"));
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("1,000,000.00"));
        assertTrue(texts.toString(), texts.contains(m_main.getString(R.string.ALL_BALANCES)));
        // Writes the screenshot named drawer once the totals are in.
        Screens.save(m_main, "drawer");
    }

    @Test
    public void restoreMenuSwitchesToTheLegacyMenu() {
        restoreLegacyMenu();
        // m_drawer now comes from the new main screen, and its Transfer & Pay row exists only in
        // the legacy menu.
        assertTrue(m_drawer instanceof TwsNavigationDrawer);
        assertNotNull(AppSession.menuRow(m_main, m_main.getString(R.string.NAVMENU_TRANSFER_PAY)));
    }

    @Test
    public void bannersLearnMoreOpensWhatsNew() {
        // The banner row is found by its restore text, but it is the acknowledge button that gets
        // clicked, so the account menu stays in place.
        row(m_main.getString(R.string.RESTORE_NAV_MENU)).findViewById(R.id.btnAck).performClick();
        // A one-element array lets the lambda keep the intent it polled. nextStarted consumes each
        // intent, so the first non-null one must be stored rather than fetched again.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertTrue(page[0].getDataString(), page[0].getDataString().contains("/link/about_new/whats_new"));
        // Acknowledging the banner also records it as dismissed in Config.
        assertTrue(cylerel.shared.persistent.Config.INSTANCE.navMenuDeprecationBannerDismissed());
    }

    @Test
    public void legacyMenusFooterLogsOut() throws Exception {
        restoreLegacyMenu();
        // The logout button is in the list's last rows, so the list scrolls to its end before
        // findViewById can find the button.
        scrollTo(R.id.logout_btn);
        Screens.save(m_main, "legacy-drawer-end");
        m_main.findViewById(R.id.logout_btn).performClick();
        // The click asks for confirmation first; the positive button of that latest dialog
        // confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server removes the session keyed by user name asynchronously, after the
        // confirmation.
        waitFor(() -> !m_session.m_server.sessions().containsKey("demo1"));
        assertFalse(m_session.m_server.sessions().containsKey("demo1"));
    }

    /**
     * With IB Key activated on the device (and demo1's debit card, which the IB Key server answers
     * the device's report with), the legacy header's IB Key services open the drawer at the entry
     * picked: the debit cards, Transfer &amp; Pay with the IB Key banking entry, and the two-factor
     * entry, whose button answers a challenge.
     */
    @Test
    public void ibKeyServicesOpenTheLegacyMenuAtTheirEntry() throws Exception {
        // Activates IB Key for demo1 with the test PIN, so that the legacy header offers its
        // services button.
        IbKeyTest.enableOnThisDevice("demo1", "demo123", IbKeyTest.PIN);
        // the device's new push token is reported to the IB Key server, which answers demo1's debit cards
        cylerel.ibkey.model.IBKeyPlatformAccessor device = new cylerel.ibkey.model.IBKeyPlatformAccessor(org.robolectric.RuntimeEnvironment.getApplication());
        cylerel.ibkey.model.TwsIbKeyMainModel.onNewPushToken(org.robolectric.RuntimeEnvironment.getApplication(), "push-token-1");
        // Waits until the server's answer has stored at least one debit card, so the debit card
        // entry has something to show.
        waitFor(() -> !cylerel.ibkey.model.debitcard.IbKeyCardModel.getDebitCards(device).isEmpty());
        restoreLegacyMenu();
        // Each pair is a services dialog item to pick and a text the drawer must then show; for
        // example, picking the debit cards must show VISA 4242.
        String[][] services = {{m_main.getString(R.string.DEBIT_CARDS), "VISA 4242"},
                {m_main.getString(R.string.NAVMENU_TRANSFER_PAY), m_main.getString(R.string.BANKING_DIRECT_DEBIT_CARD_DESCRIPTION)},
                {m_main.getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE), m_main.getString(R.string.IBKEY_GENERATE_RESPONSE_)}};
        for (String[] service : services) {
            // the header's services button, at the top of the list
            list().scrollToPosition(0);
            // scrollToPosition only requests the move; the wait lets the header be laid out again
            // before it is clicked.
            waitFor(() -> m_main.findViewById(R.id.servicesButton) != null);
            m_main.findViewById(R.id.servicesButton).performClick();
            // Waits for a showing list dialog that holds this service's title, because the
            // previous pass's dialog can still be the latest one.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(service[0]));
            android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // A linear search by each adapter item's string form; it stops at the first item equal
            // to the title.
            int item = 0;
            while (!service[0].equals(String.valueOf(list.getAdapter().getItem(item)))) {
                item++;
            }
            // performItemClick needs a row view. getView with a null convertView builds one for
            // that position, and the position also serves as the id.
            list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
            waitFor(() -> texts().contains(service[1]));
            assertTrue(texts().toString(), texts().contains(service[1]));
        }
        // After the loop the last pair, two-factor, is open, so the screenshot shows that entry.
        Screens.save(m_main, "legacy-drawer-two-factor");
        // The two-factor entry's primary button is expected to start the challenge screen.
        m_main.findViewById(R.id.primaryActionButton).performClick();
        Intent next = AppSession.nextStarted();
        assertEquals(cylerel.activity.ibkey.challenge.IbKeyChallengeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The legacy menu's header opens the account page on the main screen: the account's balances web app. */
    @Test
    public void legacyHeaderOpensTheAccountPage() throws Exception {
        restoreLegacyMenu();
        // The account click area is in the header at position 0, which may have scrolled away.
        list().scrollToPosition(0);
        waitFor(() -> m_main.findViewById(R.id.account_click_area) != null);
        m_main.findViewById(R.id.account_click_area).performClick();
        waitFor(() -> m_main.getFragment() instanceof cylerel.activity.account.AccountFragment);
        // The account page is a web view; its loaded URL must start at the test HTTP server's
        // portfolio balances web app.
        String url = WebAppsTest.loadedUrl(m_main.getFragment().requireView());
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/portfolio_balances"));
        // Opening the page also closes the drawer, which is awaited so the screenshot shows only
        // the page.
        waitFor(() -> !m_drawer.drawerLayout().isDrawerVisible(Gravity.START));
        Screens.save(m_main, "account");
    }

    /** The banner's restore button: the main screen that follows has the legacy menu, opened. */
    private void restoreLegacyMenu() {
        // Keeps both fields in step with the new main screen.
        m_main = restoreLegacyMenu(m_main);
        m_drawer = m_main.navigationDrawer();
    }

    /** Taps the account menu banner's restore button (the drawer opened first); the main screen that follows, its legacy menu opened. */
    static RootContainerActivity restoreLegacyMenu(RootContainerActivity main) {
        // The restore button can only be reached with the drawer open, so the helper opens it
        // whatever state the caller left.
        AppSession.openDrawer(main);
        AppSession.menuRow(main, main.getString(R.string.RESTORE_NAV_MENU)).findViewById(R.id.btnRestoreNavMenu).performClick();
        // The flag that the tap sets is the sign that the switch took effect.
        waitFor(() -> cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu());
        // the feedback form the restore asks for once
        while (AppSession.nextStarted() != null) {
        }
        // The current screen keeps its drawer. A newly shown RootContainerActivity builds the
        // legacy drawer, and it is opened so the caller can use it at once.
        RootContainerActivity legacy = AppSession.show(RootContainerActivity.class, null);
        AppSession.openDrawer(legacy);
        return legacy;
    }

    @Test
    public void privacyIconMasksTheTotalsUntilTappedAgain() throws Exception {
        // Waits for the real totals first. That way the later absence of 1,000,000.00 shows the
        // value was masked, not that it never loaded.
        waitFor(() -> texts().contains("1,000,000.00"));
        assertFalse(m_main.privacyMode());
        // The finally block turns privacy mode off if an assertion fails while it is on, because
        // the mode reaches screens shown after this one.
        try {
            m_main.findViewById(R.id.privacy_mode_icon).performClick();
            assertTrue(m_main.privacyMode());
            // the app's screens show masks now
            m_main = AppSession.show(RootContainerActivity.class, null);
            m_drawer = m_main.navigationDrawer();
            m_main.getTwsToolbar().getNavigationView().performClick();
            waitFor(() -> m_drawer.drawerLayout().isDrawerOpen(Gravity.START) && texts().contains(m_main.getString(R.string.NET_LIQ_VALUE)));
            List<String> texts = texts();
            // Needs at least four masked texts and no plain total; for example, four masks pass
            // the frequency check and three fail it.
            assertTrue(texts.toString(), java.util.Collections.frequency(texts, cylerel.shared.ui.component.PrivacyModeTextView.MASK) >= 4 && !texts.contains("1,000,000.00"));
            Screens.save(m_main, "drawer-privacy");
            m_main.findViewById(R.id.privacy_mode_icon).performClick();
            assertFalse(m_main.privacyMode());
        } finally {
            if (m_main.privacyMode()) {
                m_main.togglePrivacyMode();
            }
        }
    }

    @Test
    public void entriesOpenTheirPageOrScreen() throws Exception {
        // All Balances swaps the page in this same activity at once, while the drawer is still
        // closing.
        row(m_main.getString(R.string.ALL_BALANCES)).performClick();
        assertTrue(m_main.getFragment() instanceof PortfolioContainerFragment);
        waitFor(() -> !m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        assertFalse(m_drawer.drawerLayout().isDrawerOpen(Gravity.START));

        // Opens the drawer again for the second entry, since the first click closed it.
        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        row(m_main.getString(R.string.SETTINGS)).performClick();
        // Settings is a separate activity: its intent is checked, then shown with that intent.
        Intent next = AppSession.nextStarted();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // the settings: FYI notifications, language, and IB Key activation
        SettingsActivity settings = AppSession.show(SettingsActivity.class, next);
        // The activation row's text is built from the default key app name.
        String activate = "Activate " + lang.CL.DEFAULT_KEY_APP;
        List<String> texts = AppSession.texts(settings.getWindow().getDecorView());
        // The settings screen must end with these four rows in this order; comparing the last four
        // texts checks both order and position.
        assertEquals(List.of(m_main.getString(R.string.FYI_CONFIGURE), m_main.getString(R.string.LANGUAGE),
                m_main.getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE), activate), texts.subList(texts.size() - 4, texts.size()));
        Screens.save(settings, "settings");
        settingsEntry(settings, m_main.getString(R.string.FYI_CONFIGURE)).performClick();
        assertEquals(cylerel.activity.fyi.FyiSettingsActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        settingsEntry(settings, m_main.getString(R.string.LANGUAGE)).performClick();
        // Language opens a dialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settingsEntry(settings, activate).performClick();
        assertEquals(cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }

    /** The settings screen's row that shows the text. */
    static View settingsEntry(android.app.Activity settings, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches case-insensitive substrings. The first match is taken, and its
        // parent is the clickable row; if nothing matches, get(0) throws.
        settings.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    /** The trade link (tws://fab) shows the Trade page's counters (demo1's two resting orders); a counter opens its Orders &amp; Trades page. */
    @Test
    public void tradeLinkShowsTheCountersAndOpensTheirPage() throws Exception {
        // Closes the drawer first so the link's effect is seen on the main screen. The wait also
        // checks that the drawer stays hidden.
        m_drawer.drawerLayout().closeDrawer(Gravity.START);
        AppSession.openLink(m_main, "tws://fab");
        // The trade page fills its counters from the server, so the wait is for 2, demo1's resting
        // order count.
        waitFor(() -> m_main.getFragment() instanceof TwsTradeLaunchpadFragment && AppSession.texts(m_main.getFragment().requireView()).contains("2")
                && !m_drawer.drawerLayout().isDrawerVisible(Gravity.START));
        List<String> shown = AppSession.texts(m_main.getFragment().requireView());
        assertTrue(shown.toString(), shown.containsAll(List.of(m_main.getString(R.string.ORDERS), "2", m_main.getString(R.string.TRADES))));
        Screens.save(m_main, "trade");
        AppSession.tapText(m_main.getFragment().requireView(), m_main.getString(R.string.TRADES));
        Intent next = AppSession.nextStarted();
        assertEquals(OrdersTradesActivity.class.getName(), next.getComponent().getClassName());
        // Shown with that intent, the Orders & Trades screen's fragment is on the Trades page.
        assertEquals(OrdersTradesPageType.TRADES, AppSession.show(OrdersTradesActivity.class, next).fragment().page());
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLoginScreen() {
        // Precondition: the login created a server session keyed by the user name.
        assertTrue(m_session.m_server.sessions().containsKey("demo1"));
        scrollTo(R.id.logout_btn);
        m_main.findViewById(R.id.logout_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !m_session.m_server.sessions().containsKey("demo1"));
        assertFalse(m_session.m_server.sessions().containsKey("demo1"));
        // After logout the client no longer counts as logged in, and the next started screen is
        // the build's login activity.
        assertFalse(Client.instance().isLoginDone());
        Intent next = AppSession.nextStarted();
        assertEquals(LoginSubscription.loginActivityClass().getName(), next.getComponent().getClassName());
    }

    @Test
    public void statementsAndTaxListsTheServersLinksAndOpensOne() {
        // Waiting for Tax Forms inside openSubScreen confirms that the server's links have arrived
        // before Statements is checked.
        android.app.Activity sub = openSubScreen(m_main.getString(R.string.STATEMENTS_AND_TAX), "Tax Forms");
        assertTrue(AppSession.texts(sub.getWindow().getDecorView()).contains("Statements"));
        // linkRow matches the exact text, so a longer title that contains Statements cannot be
        // picked by mistake.
        linkRow(sub, "Statements").performClick();
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertTrue(page[0].getDataString(), page[0].getDataString().contains("/link/statements_and_tax/statements"));
    }

    @Test
    public void helpListsTheServersHelpLinks() {
        android.app.Activity sub = openSubScreen(m_main.getString(R.string.HELP_AND_FEEDBACK), "What's New");
        assertTrue(AppSession.texts(sub.getWindow().getDecorView()).contains(m_main.getString(R.string.HELP)));
    }

    @Test
    public void enjoyingTheAppOpensTheFeedbackWebApp() throws Exception {
        android.app.Activity sub = openSubScreen(m_main.getString(R.string.HELP_AND_FEEDBACK), "What's New");
        // The component starts the rating screen, which is then shown from the started intent.
        sub.findViewById(R.id.enjoying_the_app_component).performClick();
        android.app.Activity rating = AppSession.show(cylerel.activity.rating.RatingActivity.class, AppSession.nextStarted());
        String url = WebAppsTest.loadedUrl(rating.getWindow().getDecorView());
        // The feedback URL must name the Android source and not the effort type.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/feedback") && url.contains("source=android") && !url.contains("type=effort"));
        // Fetching the same URL from the HTTP server checks that the page it serves is the
        // feedback page.
        assertTrue(WebAppsTest.fetch(url).contains("<h1>feedback</h1>"));
        Screens.save(rating, "rating");
    }

    /** Taps the account menu's row and shows its sub screen once it lists the link. */
    private android.app.Activity openSubScreen(String rowText, String link) {
        // the row comes once the server's links of its kind are there
        View[] row = new View[1];
        // menuRow returns null until the row exists, so the array keeps the row once it is found.
        waitFor(() -> (row[0] = AppSession.menuRow(m_main, rowText)) != null);
        row[0].performClick();
        Intent next = AppSession.nextStarted();
        assertEquals(cylerel.activity.navmenu.accountmenu.AccountMenuSubActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity sub = AppSession.show(cylerel.activity.navmenu.accountmenu.AccountMenuSubActivity.class, next);
        // The sub screen loads its links asynchronously, so the wait for the given link confirms
        // they have come.
        waitFor(() -> AppSession.texts(sub.getWindow().getDecorView()).contains(link));
        assertTrue(AppSession.texts(sub.getWindow().getDecorView()).toString(), AppSession.texts(sub.getWindow().getDecorView()).contains(link));
        return sub;
    }

    /** The row of the sub screen's list that shows the text. */
    private static View linkRow(android.app.Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches substrings regardless of case, so each hit is compared exactly
        // below, and every hit is cast to TextView.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((android.widget.TextView) view).getText().toString())) {
                // Climbs from the text view to the RecyclerView's direct child, the row that takes
                // the click.
                while (!(view.getParent() instanceof RecyclerView)) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        // No exact match among the hits fails the test and names the text.
        throw new AssertionError("no row " + text);
    }

    private RecyclerView list() {
        // Looked up on m_main at each call, so it follows m_main after restoreLegacyMenu.
        return m_main.findViewById(R.id.nav_menu_list);
    }

    /** The texts of the drawer's rows now laid out. */
    private List<String> texts() {
        // Only rows laid out now count; rows scrolled out of a long list are missing.
        return AppSession.texts(list());
    }

    /** The row of the drawer that shows the text. */
    private View row(String text) {
        RecyclerView list = list();
        // Searches only attached children. A row out of view fails, and the message lists the
        // texts that were visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppSession.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts());
    }

    private void scrollTo(int viewId) {
        RecyclerView list = list();
        // Scrolls to the last adapter position, then waits for the view to be bound; this reaches
        // only views in the list's last rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> m_main.findViewById(viewId) != null);
    }
}
